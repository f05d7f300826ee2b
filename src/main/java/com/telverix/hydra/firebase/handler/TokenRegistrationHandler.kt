/*
 * Fetches the FCM token, delivers it to token listeners and every Hydra instance, and retries
 * failed fetches. registerForPush requests the token, and its completion callback passes the
 * outcome to processTokenRegistrationResult. That method forwards a usable token to
 * processPushToken or calls scheduleTokenRegistrationRetry. Retries rerun registerForPush on the
 * one-thread scheduler kept in the scheduler field, and onAppBackground shuts that scheduler down,
 * dropping pending retries.
 */
package com.telverix.hydra.firebase.handler

import android.content.Context

import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.AppState
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.firebase.FcmInstanceProvider
import com.telverix.hydra.firebase.FirebaseTokenHelper
import com.telverix.hydra.firebase.listener.FcmListener
import com.telverix.hydra.pushbase.model.PushService
import com.telverix.hydra.pushbase.utils.Util
import com.google.android.gms.tasks.Task

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object TokenRegistrationHandler {

    var scheduler:ScheduledExecutorService? = null

    /**
     * Retry delay: 10000 milliseconds, ten seconds.
     */
    private const val RETRY_TIMEOUT = 10000L

    internal fun registerForPush(context: Context) {
        try {
            // The task is obtained before the enabled check; when registration is disabled, no
            // listener is attached.
            val task: Task<String> = FirebaseTokenHelper.getToken()
            Logger.v("registerForPush() : Will try to register for push")

            if (!RegistrationHandler.shouldRegisterForPush()) {
                return
            }
            task.addOnCompleteListener { task1 ->
                try {
                    if (!task1.isSuccessful) {
                        Logger.d("Error : occurred while registering for push")
                        Logger.v("Error : " + task1.exception + " registerForPush  : Task<InstanceIdResult> failed. ")
                    }
                    // If reading the result throws on a failed task, the catch below schedules the
                    // retry instead.
                    processTokenRegistrationResult(task1.isSuccessful, task1.result, context)
                } catch (e: Exception) {
                    Logger.v("Error : " + e.message + " registerForPush() ")
                    scheduleTokenRegistrationRetry(context)
                }
            }
        } catch (e: Exception) {
            Logger.v("Error : " + e.message + " registerForPush() ")
        }
    }

    internal fun processTokenRegistrationResult(
        isTaskSuccessFull: Boolean,
        token: String,
        context: Context
    ) {
        if (!isTaskSuccessFull) {
            scheduleTokenRegistrationRetry(context)
            return
        }
        // Empty or whitespace-only tokens count as a failed fetch.
        if (token.isEmpty() or token.isBlank()) {
            scheduleTokenRegistrationRetry(context)
            return
        }
        processPushToken(context, token)
    }

    internal fun processPushToken(context: Context, pushToken: String) {
        Logger.v("processPushToken() : Token: $pushToken")
        // Listeners are notified even when no Hydra instance exists.
        Util.notifyTokenAvailable(pushToken, PushService.FCM, FcmListener.tokenListeners)
        val allInstances = HydraAPI.allInstances?.values
        if (allInstances == null) {
            Logger.v("Error: HydraAPI.getAllInstances() returned null")
            return
        }
        for (hydraAPI in allInstances) {
            if(RegistrationHandler.shouldRegisterForPush()) {
                // Tagged TOKEN_REGISTERED_VIA_HYDRA, unlike tokens the app passes through
                // HydraFirebaseAPI.
                FcmInstanceProvider.getControllerForInstance(hydraAPI).processPushToken(context, pushToken, "TOKEN_REGISTERED_VIA_HYDRA")
            }
        }
    }

    internal fun scheduleTokenRegistrationRetry(context: Context) {
        // Retries happen only in the foreground; a failure in the background is not retried.
        if (AppState.isAppInForeground()) {
            Logger.v("scheduleTokenRegistrationRetry")
            // A shut-down executor rejects new tasks, so a fresh single-thread pool replaces it
            // after onAppBackground has shut it down.
            if (scheduler == null || (scheduler != null && scheduler!!.isShutdown)) {
                scheduler =
                    Executors.newScheduledThreadPool(1)
            }
            val task: Runnable = Runnable {
                Logger.v(" Scheduler run() : Will attempt to register for token")
                registerForPush(context)
            }
            // Each failure schedules one new run, forming a ten-second retry loop until a token
            // arrives, the app is backgrounded, or the scheduler is shut down.
            scheduler?.schedule(task, RETRY_TIMEOUT, TimeUnit.MILLISECONDS)
        }
    }

    fun onAppBackground(context: Context) {
        try {
            Logger.v("onAppBackground")
            if (scheduler != null && scheduler != null && !scheduler!!.isShutdown) {
                scheduler?.shutdownNow()
            }
        } catch (e: Exception) {
            Logger.v("Error : " + e.message + " onAppBackground")
        }
    }
}
