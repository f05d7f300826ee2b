/*
 * Coordinates in-app messages between payload parsing, local storage, the rule engine, the view
 * layer and tracking. A received bundle is parsed and then handed to the repository on an IO
 * coroutine. After that, a display check runs. App launch and named events use the same rule
 * engine query with different trigger arguments. Callbacks from the view delete shown campaigns by
 * scope and forward shown, clicked, dismissed, rating, feedback and close events to tracking. The
 * rule engine's countdown timer restarts on dismissal and is cancelled on background and logout.
 */
package com.telverix.hydra.inapp

import android.content.Context
import android.os.Bundle
import com.telverix.hydra.android.sdk.utils.AppState
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.analytics.InAppTrackingManager
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.repository.LocalRepository
import com.telverix.hydra.inapp.repository.Parser
import com.telverix.hydra.inapp.repository.model.InAppPayload
import com.telverix.hydra.inapp.repository.model.TriggerType
import com.telverix.hydra.inapp.view.ViewBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InAppController(
    val repository: LocalRepository,
    val viewBuilder: ViewBuilder,
    val ruleEngine: InAppRuleEngine,
    val trackingManager: InAppTrackingManager,
    val appOpenHandler: AppOpenHandler
) {

    /**
     * Assigned a new Parser on every handleInAppPayload call, and no other method reads it.
     */
    private lateinit var parser: Parser

    /**
     * Called on receiving in app
     */
    fun handleInAppPayload(context: Context, payloadBundle: Bundle) {
        // The catch covers only parsing and launching the coroutine. Failures inside the launched
        // block happen after this method returns, so this catch does not handle them.
        try {
            parser = Parser()

            val payload: InAppPayload = parser.parsePayload(context, payloadBundle)

            Logger.v("handleInAppPayload parsed payload : $payload")

            val handler = CoroutineScope(Dispatchers.IO)
            // Inside this coroutine, showCampaign starts only after handleSilentPush returns. It
            // uses the default INSTANT trigger with no attributes.
            handler.launch {
                repository.handleSilentPush(context, payload)
                showCampaign(context)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            Logger.v("handleInAppPayload failed $exception")
        }
    }

    /**
     * Called on app open
     */
     suspend fun onAppOpen(context: Context) {
        // Unlike showCampaign, this path has no foreground check. It passes appLaunch = true
        // together with the APP_LAUNCH trigger name.
        val campaignToDisplay = ruleEngine.getCampaignToDisplay(appLaunch = true, TriggerType.APP_LAUNCH.name)
        Logger.v("onAppOpen campaignToDisplay : $campaignToDisplay")

        campaignToDisplay?.let {
            viewBuilder.showInAppMessage(context, it)
        }
    }

    /**
     * Called when the app goes to background
     */
    fun onAppBackground() {
        ruleEngine.cancelCountdownTimer()
    }

    /**
     * Trigger to show the campaign, either on success of in app API call or event
     */
     suspend fun showCampaign(context: Context, eventName: String = TriggerType.INSTANT.name, attributes: Map<String, Any>? = null) {
        // Events raised while the app is backgrounded show nothing here. They are not queued, and
        // the rule engine is never queried.
        if (!AppState.isAppInForeground()) {
            return
        }

        // A null result means nothing qualifies, and no view is built.
        val campaignToDisplay = ruleEngine.getCampaignToDisplay(appLaunch = false, eventName = eventName, attributes = attributes)
        Logger.v("showCampaign campaignToDisplay : $campaignToDisplay")

        campaignToDisplay?.let {
            viewBuilder.showInAppMessage(context, it)
        }
    }

    /**
     * Callback from In-app View on in-app is shown
     */
    suspend fun inAppIsShown(campaignPayload: CampaignPayload) {
        val scope = campaignPayload.scope
        // The campaign is removed from storage by its scope before the shown event is logged, so a
        // tracking failure does not keep it stored.
        repository.deleteShownCampaign(scope)
        trackingManager.logInappShown(campaignPayload)
    }

    /**
     * Delete an in-app
     */
    suspend fun deleteInApp(campaignPayload: CampaignPayload) {
        repository.deleteShownCampaign(campaignPayload.scope)
    }

    /**
     * Callback from In-app View on in-app is dismissed
     */
    fun inAppIsDismissed(context: Context, campaignPayload: CampaignPayload, autoDismiss: Boolean) {
        // Any dismissal restarts the timer, but only manual ones are tracked. For example,
        // reportInAppMessageDismissed passes false, so it always logs, while an auto-dismiss
        // passing true only restarts the timer.
        ruleEngine.startCountdownTimer(context)
        if(!autoDismiss)
            trackingManager.logInappDismissed(campaignPayload)
    }

    /**
     * Callback from In-app View on on In-app is clicked
     */
    fun inAppIsClicked(context: Context, campaignPayload: CampaignPayload) {
        trackingManager.logInappClicked(campaignPayload)
    }

    /**
     * Deletes all campaigns on log out
     */
    fun onLogOut(cuid: String) {
        Logger.v("InAppController onLogOut called for cuid : $cuid")
        val handler = CoroutineScope(Dispatchers.IO)
        // The deletion runs asynchronously. The timer cancel below happens immediately, without
        // waiting for it.
        handler.launch {
            repository.deleteAllCampaignsOnLogOut()
        }

        ruleEngine.cancelCountdownTimer()
    }

    /**
     * Show in app on trigger
     */
    suspend fun showInAppOnTrigger(context: Context, eventName: String, attributes: Map<String, Any>?) {
        showCampaign(context, eventName, attributes)
    }

    /**
     * sync app open trigger data
     */
    fun syncTriggerData(context: Context) {
        // The context argument is not passed on.
        appOpenHandler.syncTriggerData()
    }

    /**
     * submit rating
     */

    fun submitRating(context: Context, campaignPayload: CampaignPayload, rating: Int) {
        trackingManager.submitStarRatingFeedback(campaignPayload,rating)
    }

    /**
     * Submit feedback
     */
    fun submitFeedback(context: Context, campaignPayload: CampaignPayload, feedbackOptionIds: MutableList<Int>) {
        trackingManager.submitFeedbackOptions(campaignPayload,feedbackOptionIds)
    }

    /**
     * Forwards the close action to tracking. The context argument is unused.
     */
    fun submitCloseActionBehaviourEvent(context: Context, campaignPayload: CampaignPayload){
        trackingManager.submitCloseActionBehaviourEvent(campaignPayload)
    }

    /**
     * Report in-app message as shown
     */
    fun reportInAppMessageShown(message: CampaignPayload) {
        Logger.v("reportInAppMessageShown called for scope: ${message.scope}")
        // Launches a separate IO coroutine, so non-suspending callers can report a shown message.
        // The storage deletion and tracking then run in the background.
        val handler = CoroutineScope(Dispatchers.IO)
        handler.launch {
            inAppIsShown(message)
        }
    }

    /**
     * Report in-app message as clicked
     */
    fun reportInAppMessageIsClicked(context: Context, message: CampaignPayload) {
        inAppIsClicked(context, message)
    }

    /**
     * Report in-app message as dismissed
     */
    fun reportInAppMessageDismissed(context: Context, message: CampaignPayload) {
        inAppIsDismissed(context, message, false)
    }

    /**
     * Report in-app message rating
     */
    fun reportInAppMessageRating(context: Context, message: CampaignPayload, rating: Int) {
        submitRating(context, message, rating)
    }

    /**
     * Report in-app message feedback
     */
    fun reportInAppMessageFeedback(context: Context, message: CampaignPayload, feedbackOptions: List<Int>) {
        // Copies into a new mutable list because submitFeedback takes a MutableList. This leaves
        // the caller's list untouched.
        submitFeedback(context, message, feedbackOptions.toMutableList())
    }

}
