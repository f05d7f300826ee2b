/*
 * Public entry point for push features, reached through a lazily created singleton. It classifies
 * incoming payloads from a Bundle or a Map by checking fixed keys, forwards listener registration
 * to the shared push manager, and opens a permission screen on Android 13 and later. Payload
 * checks never throw: any failure while reading a key is logged and reported as false.
 */
package com.telverix.hydra.pushbase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.listener.HydraPushNotificationListener
import com.telverix.hydra.pushbase.listener.NotificationPermissionListener
import com.telverix.hydra.pushbase.permissions.PermissionActivity
import com.telverix.hydra.pushbase.permissions.PermissionHandler
import com.telverix.hydra.pushbase.utils.BuildConfigUtil

class HydraPushApi {
    private val tag = "HydraPushApi"

    companion object {
        private var instance: HydraPushApi? = null

        @JvmStatic
        fun getInstance(): HydraPushApi {
            // Double-checked creation: the second check inside the lock stops two threads that
            // both saw null from each building an instance.
            if (instance == null) {
                synchronized(HydraPushApi::class.java) {
                    if (instance == null) {
                        instance = HydraPushApi()
                    }
                }
            }
            return instance!!
        }
    }

    fun isFromHydraPlatform(payload: Bundle): Boolean {
        return try {
            // A missing key returns false at once; a present value that is not a String makes the
            // cast throw, and the catch turns that into false.
            payload.containsKey("senderSource") && (payload["senderSource"] as String).contains("capillary")
        } catch (error: Exception) {
            Logger.v("Error : ${error.message} isFromHydraPlatform() ")
            false
        }
    }

    fun isFromHydraPlatform(payload: Map<String, Any>): Boolean {
        return try {
            payload.containsKey("senderSource") && (payload["senderSource"] as String).contains("capillary")
        } catch (error: Exception) {
            Logger.v("Error : ${error.message} isFromHydraPlatform() ")
            false
        }
    }

    fun registerPushNotificationListener(listener: HydraPushNotificationListener) {
        HydraPushBaseManager.registerMessageHandler(listener)
    }

    fun requestPushPermission(context: Context) {
        // Runtime notification permission exists from API level 33
        if (BuildConfigUtil.getVersionSDKInt() >= 33) {
            val permissionIntent = Intent(context, PermissionActivity::class.java)
            // A non-Activity context, such as the application context, needs a new task before it
            // can start an activity.
            if (context !is Activity) {
                permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(permissionIntent)
        } else {
            Logger.v("$tag requestPushPermission() : Cannot request permission on devices below Android 13")
        }
    }

    fun addPermissionResponseListener(listener: NotificationPermissionListener) {
        HydraPushBaseManager.permissionListeners.add(listener)
    }

    fun removePermissionResponseListener(listener: NotificationPermissionListener) {
        HydraPushBaseManager.permissionListeners.remove(listener)
    }

    fun isInAppPayload(payload: Map<String, Any>): Boolean {
        return try {
            // A payload counts as in-app only when the type value is exactly the string INAPP; any
            // other value, or a value that is not a String, yields false.
            payload.containsKey("type") && (payload["type"] as String) == "INAPP"
        } catch (error: Exception) {
            Logger.v("Error : ${error.message} isInAppPayload() ")
            false
        }
    }

    fun isNotificationEnabled(context: Context): Boolean {
        return PermissionHandler.isNotificationEnabled(context)
    }
}
