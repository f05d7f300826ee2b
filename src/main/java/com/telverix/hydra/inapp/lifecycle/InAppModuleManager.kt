/*
 * Tracks the foreground activity and adds campaign views to it. Activity callbacks set and clear a
 * weak reference to the current activity. addInAppToViewHierarchy checks the isInAppVisible flag
 * and shows a campaign only while no other campaign is marked visible. Once a view is attached, a
 * back press dismisses it through ViewEngineHelpers, and the controller is told that the campaign
 * was shown.
 */
package com.telverix.hydra.inapp.lifecycle

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.InAppProvider
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.view.ViewEngineHelpers

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object InAppModuleManager {

    /**
     * Weak so a finished activity can still be garbage-collected; activity is then null.
     */
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * Guards writes to isInAppVisible, while showInAppLock separately serialises the visibility
     * check in addInAppToViewHierarchy.
     */
    private val lock = Any()
    private val showInAppLock = Any()
    var isInAppVisible: Boolean = false
        private set
    /**
     * When false, resume no longer registers the activity, but start still does.
     */
    private var shouldRegisterActivityOnResume: Boolean = true

    fun registerActivity(activity: Activity) {
        Logger.v("registerActivity() : ${activity.javaClass.name}")
        updateCurrentActivityContext(activity)
    }

    fun unRegisterActivity(activity: Activity) {
        try {
            Logger.v("unRegisterActivity() : ${activity.javaClass.name}")
            // The comparison uses the class name, not the instance, so stopping any activity of
            // the registered class clears the reference.
            if (currentActivity?.get()?.javaClass?.name == activity.javaClass.name) {
                Logger.v(" unRegisterActivity() : setting null")
                updateCurrentActivityContext(null)
            }
        } catch (e: Exception) {
            Logger.v("unRegisterActivity() : $e")
        }
    }

    private fun updateCurrentActivityContext(activity: Activity?) {
        currentActivity = if (activity == null) null else WeakReference(activity)
    }

    /**
     * Null when nothing is registered or the activity has been garbage-collected.
     */
    val activity: Activity?
        get() = currentActivity?.get()

    fun updateInAppVisibility(isVisible: Boolean) {
        synchronized(lock) {
            isInAppVisible = isVisible
        }
    }

    /**
     * Add campaign to view hierarchy
     * @param root : [FrameLayout] the view that will hold campaign view
     * @param view [View] the campaign view that would be added to [FrameLayout]
     */
     fun addInAppToViewHierarchy(root: FrameLayout, view: View, payload: CampaignPayload) {
        // If a campaign is already marked visible, the new view is dropped with a log line and is
        // not queued.
        synchronized(showInAppLock) {
            if (!isInAppVisible) {
                // View setup and addView run on the main thread, and the visibility flag is set
                // only after the view has been added.
                CoroutineScope(Dispatchers.Main).launch {
                    view.setOnTouchListener { _, _ ->
                        //swallow all touch events when camapaign is visible
                        true
                    }
                    view.isFocusableInTouchMode = true
                    view.requestFocus()
                    view.setOnKeyListener(View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
                        //mark click true as view is in foreground and  BACK button is pressed
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                            ViewEngineHelpers.dismissAction(
                                view.context,
                                view,
                                payload,
                                true
                            )
                            // The event is consumed only on key-up of back; every other key, and
                            // the key-down, returns false and passes through.
                            return@OnKeyListener true
                        }
                        false
                    })
                    root.addView(view)
                    updateInAppVisibility(true)
                    InAppProvider.getInAppController(view.context).inAppIsShown(payload)
                }
            } else {
                Logger.v("addInAppToViewHierarchy(): another campaign visible, cannot show campaign $payload")
            }
        }
    }


    fun checkAndRegisterActivity(currentActivity: Activity) {
        if(!shouldRegisterActivityOnResume)
            return

        registerActivity(currentActivity)
    }
}
