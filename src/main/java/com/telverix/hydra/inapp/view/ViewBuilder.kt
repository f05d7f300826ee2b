/*
 * Decides how a campaign is displayed: by an app-registered self-handled listener or by SDK
 * rendering, depending on the in-app config. The listener runs on the main dispatcher with a
 * five-second timeout. If it returns false, times out or throws, SDK rendering follows only when
 * fallback is allowed, which is the default when the config or flag is absent. SDK rendering picks
 * a view engine from the template type and receives the built view through a callback. It then
 * attaches the view to the current activity's window root on the UI thread.
 */
package com.telverix.hydra.inapp.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.internal.InAppUIInstanceProvider
import com.telverix.hydra.inapp.lifecycle.InAppModuleManager
import com.telverix.hydra.inapp.repository.model.TemplateType

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * The dispatcher can be injected so the listener call does not have to use the real main thread;
 * by default it uses Dispatchers.Main.
 */
class ViewBuilder(
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    /**
     * Replaced on every SDK render; reading it before the first SDK render throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewEngine: BaseViewEngine
    /**
     * Written only inside the UI-thread runnable, so it holds the window root from the most recent
     * attach attempt.
     */
    private var root: FrameLayout? = null

    suspend fun showInAppMessage(
        context: Context,
        campaignPayload: CampaignPayload,
    ) {
        Logger.v("showInAppMessage() : Will try to create in-app.")

        val config = HydraAPI.defaultConfig
        val inAppConfig = config?.inAppConfig
        // Comparing with true makes a missing config or missing in-app config count as
        // self-handling disabled.
        val isSelfHandledModeEnabled =
            inAppConfig
                ?.isSelfHandledInAppMessageEnabled == true

        // Get defaults from InApp SDK config
        val shouldFallbackToSDKHandling = inAppConfig?.shouldFallbackToSDKHandlingInAppMessage ?: true

        if (!isSelfHandledModeEnabled) {
            showInAppMessageWithSDK(context, campaignPayload)
            return
        }

        // Null both when there is no default config and when no listener is registered; both cases
        // take the same branch.
        val listener = config?.let { InAppUIInstanceProvider.getCacheForInstance(it).selfHandledListener }
        if (listener == null) {
            // No listener registered - fallback to SDK handling if enabled
            if (shouldFallbackToSDKHandling) {
                Logger.w("Self-handled mode enabled but no listener registered, falling back to SDK rendering")
                showInAppMessageWithSDK(context, campaignPayload)
            } else {
                Logger.w("Self-handled mode enabled but no listener registered and fallback disabled, message remains in queue: ${campaignPayload.scope}")
            }
            return
        }

        Logger.v("Attempting self-handled message display for scope: ${campaignPayload.scope}")

        // SDK rendering is done after the try block so its own failures are not treated as listener failures
        try {
            // withTimeout throws TimeoutCancellationException after 5000 ms and stops waiting for
            // the listener, which the catch below turns into a fallback decision.
            val isHandled =
                withContext(mainDispatcher) {
                    withTimeout(5000L) {
                        listener.handleInAppMessage(campaignPayload)
                    }
                }

            if (isHandled) {
                Logger.v("Application successfully handled in-app message: ${campaignPayload.scope}")
                return
            }
            Logger.v("Application failed to handle in-app message: ${campaignPayload.scope}")

            if (!shouldFallbackToSDKHandling) {
                Logger.w("Fallback disabled, message remains in queue: ${campaignPayload.scope}")
                return
            }
            Logger.v("Falling back to SDK rendering for: ${campaignPayload.scope}")
        } catch (e: TimeoutCancellationException) {
            Logger.e("Self-handled message processing timed out: $e")

            if (!shouldFallbackToSDKHandling) {
                Logger.w("Fallback disabled, message remains in queue due to timeout: ${campaignPayload.scope}")
                return
            }
            Logger.v("Falling back to SDK rendering due to timeout: ${campaignPayload.scope}")
        } catch (e: Exception) {
            // Rethrowing keeps real coroutine cancellation from being logged and answered with SDK
            // rendering.
            if (e is CancellationException) throw e
            Logger.e("Exception in self-handled message processing: $e")

            if (!shouldFallbackToSDKHandling) {
                Logger.w("Fallback disabled, message remains in queue due to exception: ${campaignPayload.scope}")
                return
            }
            Logger.v("Falling back to SDK rendering due to exception: ${campaignPayload.scope}")
        }
        // Reached only when the listener returned false, timed out or threw, and fallback is
        // allowed.
        showInAppMessageWithSDK(context, campaignPayload)
    }

    private fun showInAppMessageWithSDK(
        context: Context,
        campaignPayload: CampaignPayload,
    ) {
        Logger.v("showInAppMessageWithSDK() : Creating SDK-rendered in-app.")
        viewEngine =
            when (TemplateType.valueOf(campaignPayload.templateType)) {
                TemplateType.POPUP -> PopupViewEngine()
                TemplateType.FOOTER -> FooterViewEngine()
                TemplateType.HEADER -> HeaderViewEngine()
                TemplateType.FULLSCREEN -> FullScreenViewEngine()
                TemplateType.RATING -> StarRatingViewEngine()
                TemplateType.FEEDBACK -> FeedBackViewEngine()
                TemplateType.APPRATING -> AppRatingViewEngine()
            }
        // The callback receives null when the engine cannot build a view, and that campaign is
        // passed to handleUnshownInApp instead of being shown.
        viewEngine.createInAppView(context, campaignPayload) { view ->
            if (view == null) {
                ViewEngineHelpers.handleUnshownInApp(context, campaignPayload)
                Logger.v("View engine could not create a view $campaignPayload")
            } else {
                showInApp(view, campaignPayload)
            }
        }
    }

    internal fun showInApp(
        view: View,
        campaignPayload: CampaignPayload,
    ) {
        // The activity is read when the callback fires, so an activity that has gone away by then
        // results in no display.
        val activity = InAppModuleManager.activity
        if (activity == null) {
            Logger.d("showInAppIfPossible() : Cannot show in-app, activity is null")
            return
        }
        Logger.v("showInApp() : Will try to show in-app. Campaign scope: ${campaignPayload.scope}")
        addInAppToViewHierarchy(activity, view, campaignPayload)
    }

    fun addInAppToViewHierarchy(
        activity: Activity,
        view: View,
        payload: CampaignPayload,
    ) {
        // The view hierarchy is changed on the UI thread; exceptions, including a failed cast in
        // getWindowRoot, are caught and only logged.
        activity.runOnUiThread {
            try {
                root = getWindowRoot(activity)
                InAppModuleManager.addInAppToViewHierarchy(root!!, view, payload)
            } catch (e: Exception) {
                Logger.v("addInAppToViewHierarchy(): $e")
            }
        }
    }

    /**
     * The content view's rootView is the decor view; the cast throws ClassCastException if that
     * view is not a FrameLayout.
     */
    fun getWindowRoot(activity: Activity): FrameLayout = activity.window.decorView.findViewById<View>(android.R.id.content).rootView as FrameLayout
}
