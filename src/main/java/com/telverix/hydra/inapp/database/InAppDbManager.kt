/*
 * Implements InAppDbHelper by passing each call straight to the CampaignDao of the Room database
 * given at construction. It adds no logic of its own, so results, nulls and exceptions are exactly
 * those of the DAO.
 */
package com.telverix.hydra.inapp.database

import com.telverix.hydra.inapp.database.db.InAppRoomDB
import com.telverix.hydra.inapp.database.entity.CampaignPayload

internal class InAppDbManager(private val inAppRoomDB: InAppRoomDB) : InAppDbHelper {
    override suspend fun getAllCampaigns(limit: Int): List<CampaignPayload> {
        return inAppRoomDB.campaignDoa().getAllCampaigns(limit)
    }

    override suspend fun insertCampaign(campaign: CampaignPayload) {
        inAppRoomDB.campaignDoa().insertCampaign(campaign)
    }

    override suspend fun deleteCampaignWithScope(scope: String) {
        inAppRoomDB.campaignDoa().deleteCampaignWithScope(scope)
    }

    override suspend fun deleteAllCampaigns() {
        inAppRoomDB.campaignDoa().deleteAllCampaigns()
    }

    /**
     * When the DAO finds no campaign, the null it returns reaches the caller unchanged, as it also
     * does in getAppLaunchCampaignToDisplay.
     */
    override suspend fun getInstantCampaignToDisplay(limit: Int): CampaignPayload? {
        return inAppRoomDB.campaignDoa().getInstantCampaignToDisplay(limit)
    }

    override suspend fun getAppLaunchCampaignToDisplay(limit: Int): CampaignPayload? {
        return inAppRoomDB.campaignDoa().getAppLaunchCampaignToDisplay(limit)
    }
}
