/*
 * Suspending campaign storage operations for the in-app module: limited reads, inserts, deletes by
 * scope or in full, and fetching one instant or app-launch campaign to show.
 */
package com.telverix.hydra.inapp.database

import com.telverix.hydra.inapp.database.entity.CampaignPayload

internal interface InAppDbHelper {
    suspend fun getAllCampaigns(limit: Int): List<CampaignPayload>
    suspend fun insertCampaign(campaign: CampaignPayload)
    suspend fun deleteCampaignWithScope(scope: String)
    suspend fun deleteAllCampaigns()
    suspend fun getInstantCampaignToDisplay(limit: Int): CampaignPayload?
    suspend fun getAppLaunchCampaignToDisplay(limit: Int): CampaignPayload?
}
