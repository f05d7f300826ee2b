/*
 * Connects the inbox UI to JS. registerListener forwards inbox clicks as
 * ON_HYDRA_NOTIFICATION_CLICKED events with the action under "cta". showNotificationCenter
 * launches InboxActivity from the application context. hideNotificationCenterIfShowing finishes
 * whatever activity curInboxActivity holds. This object only reads that field, so code elsewhere
 * must set it for hiding to do anything.
 */
package com.nortavio.hydrasdk

import android.content.Intent
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inbox.ui.HydraInboxUIHelper
import com.telverix.hydra.inbox.ui.listener.OnMessageClickListener
import com.telverix.hydra.inbox.ui.view.InboxActivity
import com.facebook.react.bridge.Promise
import com.nortavio.eventemitter.HydraEventEmitter
import com.nortavio.eventemitter.HydraEventType
import java.util.Timer
import java.util.TimerTask

object HydraInboxUI {
    private val TAG = "HydraInboxUI"
    /**
     * Null means no inbox screen is tracked; finishing the activity below does not clear this
     * field.
     */
    var curInboxActivity: InboxActivity? = null

    private fun asInboxMessageClickListener(): OnMessageClickListener {
        val listener = OnMessageClickListener { context, cta ->
            val logTag = "$TAG.OnMessageClickListener"
            val notificationCTAPayload = mutableMapOf<String, Any?>()
            Logger.d(logTag ,"received message click with action = $cta")

            notificationCTAPayload["cta"] = cta.toMap()
            HydraEventEmitter.sendEvent(HydraEventType.ON_HYDRA_NOTIFICATION_CLICKED, notificationCTAPayload);
            true
        }
        return listener
    }

    fun registerListener() {
        val logTag = "$TAG.registerListener"
        HydraInboxUIHelper.getInstance().registerOnMessageClickListener(asInboxMessageClickListener());
        Logger.d(logTag, "Registered Click listener successfully")
    }

    fun showNotificationCenter(promise: Promise?) {
        val logTag = "$TAG.showNotificationCenter"
        Logger.d(logTag, "Starting InboxActivity")
        val intent = Intent(HydraCore.appContext!!, InboxActivity::class.java)
        // The launch uses the application context rather than an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        HydraCore.appContext!!.startActivity(intent, null)
        Logger.d(logTag, "InboxActivity started successfully")
        promise?.resolve(true)
    }

    fun hideNotificationCenterIfShowing(promise: Promise?) {
        // With no tracked activity there is nothing to close, so the call still resolves true at
        // once.
        val inboxActivity = curInboxActivity ?: run {
            promise?.resolve(true)
            return
        }

        inboxActivity.finish()
        // Resolve shortly after finishing so the activity has time to close
        val timer = Timer()
        // After 30 ms the task resolves on the Timer's own thread, then cancels the Timer so its
        // thread ends after this single run.
        timer.schedule(object : TimerTask() {
            override fun run() {
                promise?.resolve(true)
                timer.cancel()
            }
        }, 30);
    }
}
