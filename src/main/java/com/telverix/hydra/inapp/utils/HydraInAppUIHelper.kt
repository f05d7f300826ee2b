package com.telverix.hydra.inapp.utils

import android.app.Activity
import android.content.Context
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.InAppProvider
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.internal.InAppUIInstanceProvider
import com.telverix.hydra.inapp.lifecycle.InAppModuleManager
import com.telverix.hydra.inapp.listener.OnMessageClickListener
import com.telverix.hydra.inapp.listener.SelfHandledInAppMessageListener

/**
 * Helper class to manage in-app UI and callbacks.
 * This class is a singleton and can be accessed via [getInstance].
 */
class HydraInAppUIHelper private constructor() {

    private val tag = "HydraInAppHelper"

    /**
     * Provide a click listener that will be called
     * when in-app message is clicked
     * @param listener the listener that will be called when in-app message is clicked
     */
    fun registerOnMessageClickListener(listener: OnMessageClickListener?) {
        // When no default config exists the listener is dropped without any error, so register
        // after the SDK has a default config.
        HydraAPI.defaultConfig?.let {
            registerOnMessageClickListener(listener, it)
        }
    }

    /**
     * Provide a click listener that will be called
     * when in-app message is clicked
     * @param listener the listener that will be called when in-app message is clicked
     * @param config the config of the instance the listener is registered for
     */
    private fun registerOnMessageClickListener(listener: OnMessageClickListener?, config: HydraConfig) {
        // Listeners live in a cache keyed by config, so this affects only that instance's
        // listener.
        InAppUIInstanceProvider.getCacheForInstance(config).clickListener = listener
    }

    /**
     * Register a callback to be invoked for a given selfhandledInAppMessage
     * @param listener the listener that will be called when for a given selfhandledInAppMessage
     */
    fun registerSelfHandledInAppMessageListener(listener: SelfHandledInAppMessageListener?) {
        // When no default config exists the listener is dropped without any error.
        HydraAPI.defaultConfig?.let {
            registerSelfHandledInAppMessageListener(listener, it)
        }
    }

    /**
     * Register a callback to be invoked for a given selfhandledInAppMessage
     * @param listener the listener that will be called when for a given selfhandledInAppMessage
     * @param config the config of the instance the listener is registered for
     */
    private fun registerSelfHandledInAppMessageListener(listener: SelfHandledInAppMessageListener?, config: HydraConfig) {
        // Stored in the same per-config cache as the click listener.
        InAppUIInstanceProvider.getCacheForInstance(config).selfHandledListener = listener
    }

    /**
     * Triggers an in-app message check when the app is launched.
     *
     * This function is used to trigger an in-app message whenever the app is launched
     * if trigger condition is met, display the in-app message
     */
    fun triggerInAppOnLaunch(currentActivity: Activity) {
        // The activity is handed to the module manager, which decides whether a launch-triggered
        // message is shown.
        InAppModuleManager.checkAndRegisterActivity(currentActivity)
    }

    /**
     * Function to report the "In App message shown" event to the native module.
     *
     * Reports to native SDK that a self-handled in-app message has been shown.
     *
     * The CampaignPayload object is required for report campaign impressions.
     */
    fun reportInAppMessageShown(context: Context, message: CampaignPayload) {
        // Any exception, including one from obtaining the controller, is logged and swallowed; the
        // caller gets no signal that the report failed.
        try {
            InAppProvider.getInAppController(context).reportInAppMessageShown(message)
        } catch (e: Exception) {
            Logger.e("Error reporting in-app message shown: $e")
        }
    }

    /**
     * Function to report the "In App message CTA performed" event to the native module.
     *
     * Reports to native SDK that a self-handled in-app message CTA has been performed.
     *
     * The CampaignPayload object is required for report campaign impressions.
     */
    fun reportInAppMessageIsClicked(context: Context, message: CampaignPayload) {
        // Failures are logged and swallowed, as in reportInAppMessageShown.
        try {
            InAppProvider.getInAppController(context).reportInAppMessageIsClicked(context, message)
        }catch (e: Exception){
            Logger.e("Error reporting in-app message CTA performed: $e")
        }
    }

    /**
     * Function to report the "In app message dismissed" event to the native module.
     * Reports to native SDK that a self-handled in-app message dismissed.
     * The CampaignPayload object is required for report campaign impressions.
     */
    fun reportInAppMessageDismissed(context: Context, message: CampaignPayload) {
        // Failures are logged and swallowed, as in reportInAppMessageShown.
        try {
        InAppProvider.getInAppController(context).reportInAppMessageDismissed(context, message)
        }catch (e: Exception){
            Logger.e("Error reporting in-app message dismissed: $e")
        }
    }

    /**
     * Function to report the "In App message rating" event to the native module.
     *
     * Reports to native SDK the rating given for a self-handled in-app message.
     *
     *  CampaignPayload object is required for report campaign, rating are required.
     */
    fun reportInAppMessageRating(context: Context, message: CampaignPayload, rating: Int) {
        // The rating is passed through unchanged; failures are logged and swallowed.
        try {
        InAppProvider.getInAppController(context).reportInAppMessageRating(context, message, rating)
        }catch (e:Exception){
            Logger.e("Error reporting in-app message rating: $e")
        }
    }

    /**
     * Function to report the "In App message feedback" event to the native module.
     *
     * Reports to native SDK the feedback options selected for a self-handled in-app message.
     *
     * The CampaignPayload object is required for report campaign, List<int> feedbackOptions are required.
     */
    fun reportInAppMessageFeedback(context: Context, message: CampaignPayload, feedbackOptions: List<Int>) {
        // The option list is passed through unchanged; failures are logged and swallowed.
        try {
            InAppProvider.getInAppController(context).reportInAppMessageFeedback(context, message, feedbackOptions)
        }catch (e:Exception){
            Logger.e("Error reporting in-app message feedback: $e")
        }
    }

    companion object {
        /**
         * Created lazily on the first getInstance call; the private constructor leaves this as the
         * only way to obtain an instance.
         */
        private var instance: HydraInAppUIHelper? = null

        @JvmStatic
        fun getInstance(): HydraInAppUIHelper {
            // The first check skips the lock once an instance exists; the second check, inside the
            // lock, makes a caller that waited on the lock reuse the instance created before it.
            return instance ?: synchronized(HydraInAppUIHelper::class.java) {
                instance ?: HydraInAppUIHelper().also { instance = it }
            }
        }
    }
}
