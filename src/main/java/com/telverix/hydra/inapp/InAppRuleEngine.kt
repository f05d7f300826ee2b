/*
 * Chooses which stored campaign to display and enforces a 10-second quiet period after a campaign
 * is dismissed. A lookup first returns null while the countdown runs. Otherwise it tries, in
 * order, an event-triggered campaign, an instant campaign, and, only on app launch, an app-launch
 * campaign. Starting the timer blocks lookups; when it finishes, the flag is cleared and the
 * controller is asked to show a campaign again.
 */
package com.telverix.hydra.inapp

import android.content.Context
import android.os.CountDownTimer

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.database.InAppDbManager
import com.telverix.hydra.inapp.database.entity.CampaignPayload

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InAppRuleEngine(
    val dbManager: InAppDbManager
) {

    /**
     * True means campaigns may be returned; false only between startCountdownTimer and the timer
     * finishing or being cancelled.
     */
    var countdownFinished = true
    var timer: CountDownTimer? = null

    suspend fun getCampaignToDisplay(
        appLaunch: Boolean,
        eventName: String? = null,
        attributes: Map<String, Any>? = null
    ): CampaignPayload? {
        if (!countdownFinished) return null

        // At most 100 stored campaigns are checked, in the order the DB manager returns them; the
        // first match wins.
        val allCampaigns = dbManager.getAllCampaigns(100)
        // With attributes {"price": 5} and a trigger value "5", the check passes because the event
        // value is compared by toString(). Keys the trigger does not name are ignored. Null or
        // empty attributes pass, so only the type must match.
        allCampaigns.forEach { campaign ->
                Logger.v("getCampaignToDisplay: finding matching trigger for event $eventName with $campaign")



                // An attribute of the event that the campaign's trigger also names must have the
                // same value (triggers keep their values as text).
                if (campaign.campaignType == eventName &&
                    attributes?.keys?.all { key ->
                        campaign.eventAttribiutes?.containsKey(key) != true ||
                            campaign.eventAttribiutes?.get(key) == attributes[key].toString()
                    } != false
                ) {
                        return campaign

                }
            }

            //instant campaigns
            val instantCampaignToDisplay = dbManager.getInstantCampaignToDisplay(1)
            // An instant campaign is preferred over an app-launch one and is looked up even when
            // appLaunch is false.
            instantCampaignToDisplay?.let {
                Logger.v("getCampaignToDisplay: sending instant campaign to display $instantCampaignToDisplay")
                return instantCampaignToDisplay
            }

            //app launch
            if (!appLaunch) {
                // App-launch campaigns are considered only when appLaunch is true.
                Logger.v("getCampaignToDisplay:no campaign found to display ")
                return null
            }

            val appLaunchCampaignToDisplay = dbManager.getAppLaunchCampaignToDisplay(1)
            Logger.v("getCampaignToDisplay: sending app launch campaign to display $appLaunchCampaignToDisplay")
            // This may be null when the DB manager has no app-launch campaign.
            return appLaunchCampaignToDisplay

    }

    /**
     *  starts the countdown during which no campaign is shown
     */
    fun startCountdownTimer(context: Context) {
        countdownFinished = false
        // Cancelling any running timer first makes a second call restart the full 10 seconds
        // instead of leaving two timers running.
        timer?.cancel()
        timer = downTimer(context)
        timer?.apply {
            Logger.d("Starting countdown timer after inapp dismiss")
            start()
        }
    }

    /**
     *  cancels the countdown and allows campaigns to be shown again
     */
    fun cancelCountdownTimer() {
        // Clearing the flag takes effect at once, even if no timer was ever started.
        countdownFinished= true
        timer?.apply {
            Logger.d("Cancel countdown timer")
            cancel()
        }
    }

    /**
     * 10 second countdown; when it finishes, tries to show a campaign
     */
    private fun downTimer(context : Context) =
        object : CountDownTimer(10 * 1000, 1000) {
            // With 10000 ms total and a 1000 ms interval, this logs about once per second.
            override fun onTick(millisUntilFinished: Long) {
                Logger.v("CountDownTimer millisUntilFinished $millisUntilFinished ")
            }

            override fun onFinish() {
                Logger.d("Countdown timer finished, will try to show in app")

                // This must be reset before showCampaign runs, or getCampaignToDisplay would still
                // return null at its countdown check.
                countdownFinished = true
                // The controller call runs on the IO dispatcher, in a new scope each time the
                // timer finishes.
                CoroutineScope(Dispatchers.IO).launch {
                    InAppProvider.getInAppController(context).showCampaign(context = context)
                }
            }
        }

}
