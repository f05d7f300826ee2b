/*
 * Stores in-app campaigns that arrive by silent push in the local database and caches their media.
 * handleSilentPush picks a save path from the trigger type. Each path maps the payload to a
 * CampaignPayload, inserts it and downloads its media. App-launch campaigns also record their
 * scope in shared preferences, so the next app-launch save first deletes the campaign stored under
 * that scope. deleteShownCampaign clears the recorded scope when it removes the matching campaign.
 */
package com.telverix.hydra.inapp.repository

import android.content.Context
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.inapp.database.InAppDbManager
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.repository.model.InAppPayload
import com.telverix.hydra.inapp.repository.model.TriggerType
import com.telverix.hydra.inapp.utils.ImageHelper

internal class LocalRepository(val dbManager: InAppDbManager) {
    val tag = "LocalRepository"

    suspend fun handleSilentPush(context: Context, inAppPayload: InAppPayload) {
        // A null trigger, a null triggerType or any other value reaches the else branch, which
        // only logs and stores nothing.
        when(inAppPayload.trigger?.triggerType) {
            TriggerType.APP_LAUNCH -> {
                Logger.v(tag + " handleCampaign triggerType is app launch")
                saveAppLaunchCampaign(context, inAppPayload)
            }
            TriggerType.INSTANT -> {
                Logger.v(tag + " handleCampaign triggerType is instant")
                saveInstantCampaign(context, inAppPayload)
            }
            TriggerType.CUSTOM -> {
                Logger.v(tag + " handleCampaign triggerType is custom event")
                saveCustomEventTrigger(context, inAppPayload)
            }
            else -> {
                Logger.v(tag + " handleCampaign triggerType is unknown")
            }
        }
    }

    suspend fun saveAppLaunchCampaign(context: Context, inAppPayload: InAppPayload) {
        try {
            // The read defaults to an empty string, so a blank value means no app-launch campaign
            // is recorded and nothing is deleted.
            val appLaunchCampaignPrevScope: String = getAppLaunchCampaignScope()

            if(appLaunchCampaignPrevScope.isNotBlank()) {
                Logger.v(tag + " saveAppLaunchCampaign old campaign exists with scope $appLaunchCampaignPrevScope")
                dbManager.deleteCampaignWithScope(appLaunchCampaignPrevScope)
            }
            val campaignPayload: CampaignPayload = inAppPayload.mapToCampaignPayload(context)

            Logger.v(tag + " saveAppLaunchCampaign inserting new campaign $campaignPayload")
            dbManager.insertCampaign(campaignPayload)
            ImageHelper.downloadMediaInCache(context, campaignPayload)
            Logger.v(tag + " saveAppLaunchCampaign saving new campaign scope ${inAppPayload.scope}")
            // The scope is written last, only after the insert and the media download return
            // without throwing; any exception in these steps is logged and not rethrown.
            saveAppLaunchCampaignScope(inAppPayload.scope)
        } catch (e: Exception) {
            Logger.v(tag + " saveAppLaunchCampaign failed " + e)
        }
    }

    /**
     * Unlike the app-launch path, no earlier campaign is removed, no scope is recorded, and
     * exceptions reach the caller.
     */
    suspend fun saveInstantCampaign(context: Context, inAppPayload: InAppPayload) {
        val campaignPayload: CampaignPayload = inAppPayload.mapToCampaignPayload(context)

        Logger.v(tag + " saveInstantCampaign inserting new campaign $campaignPayload")
        dbManager.insertCampaign(campaignPayload)
        ImageHelper.downloadMediaInCache(context, campaignPayload)
    }

    suspend fun saveCustomEventTrigger(context: Context, inAppPayload: InAppPayload) {
        val campaignPayload: CampaignPayload = inAppPayload.mapToCampaignPayload(context)
        Logger.v(tag + " saveCustomEventTrigger inserting new campaign $campaignPayload")
        dbManager.insertCampaign(campaignPayload)
        ImageHelper.downloadMediaInCache(context, campaignPayload)
    }

    /**
     * The recorded app-launch scope is not cleared here.
     */
    suspend fun deleteAllCampaignsOnLogOut() {
        dbManager.deleteAllCampaigns()
    }

    suspend fun deleteShownCampaign(scope:String) {
        dbManager.deleteCampaignWithScope(scope)
        // The preference is reset only when the deleted campaign is the recorded app-launch one.
        // For example, with "a" stored, deleting "b" keeps "a", while deleting "a" writes "".
        if(getAppLaunchCampaignScope() == scope) {
            saveAppLaunchCampaignScope("")
        }
    }

    /**
     * This method and getAppLaunchCampaignScope share one preference key, and an empty string
     * stands for no recorded scope.
     */
    fun saveAppLaunchCampaignScope(scope: String) {
        SharedPrefsHelper.write("AppLaunch_CAMPAIGN_SCOPE", scope)
    }

    fun getAppLaunchCampaignScope() : String {
        return SharedPrefsHelper.read("AppLaunch_CAMPAIGN_SCOPE","")
    }

}
