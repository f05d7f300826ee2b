package com.telverix.hydra.firebase

import android.content.Context
import android.os.Bundle

import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.firebase.listener.FcmListener
import com.telverix.hydra.firebase.listener.NonHydraPushListener
import com.telverix.hydra.pushbase.PushHelper
import com.telverix.hydra.pushbase.listener.TokenAvailableListener

/**
 * This public class collects all the methods that may be required to configure Firebase for use with
 * Hydra PUSH notifications
 */
class HydraFirebaseAPI {
    companion object {
        private var instance: HydraFirebaseAPI? = null

        /**
         * Method provides the instance of HydraFirebaseAPI class
         *
         *
         * @return HydraFirebaseAPI instance
         */
        @JvmStatic
        fun getInstance(): HydraFirebaseAPI {
            // Double-checked locking. The outer check skips the lock once the instance exists, and
            // the inner check stops two threads that both saw null from each creating an instance.
            if (instance == null) {
                synchronized(HydraFirebaseAPI::class.java) {
                    if (instance == null) {
                        instance = HydraFirebaseAPI()
                    }
                }
            }
            return instance as HydraFirebaseAPI
        }
    }


    /**
     * This methods lets Hydra SDK know of the push token acquired by the host app. The token is passed
     * to the default Hydra instance, if one is available.
     *
     * @param context
     * @param token
     */
    fun passPushToken(context: Context, token: String) {
        // With no default instance the token is dropped and nothing is kept for later.
        val defaultInstance = HydraInstanceManager.getDefaultInstance(context) ?: return
        passPushToken(context, defaultInstance, token)
    }

    internal fun getDefaultInstance(context: Context): HydraAPI? {
        return HydraAPI.getDefaultInstance(context)
    }

    /**
     * This methods lets Hydra SDK know of the push payload received by the host app. The SDK will process this payload
     * to display the notification on Android
     *
     * @param context
     * @param payload
     */
    fun passPushPayload(context: Context, payload: Bundle) {
        // Errors while handling the payload are logged, not rethrown, so a bad payload never
        // reaches the caller.
        try {
            PushHelper.handlePushPayload(context, payload)
        } catch (e: Exception) {
            Logger.v("Error : " + e.message + " passPushPayload()")
        }
    }

    fun passPushPayload(context: Context, payload: Map<String, String>) {
        try {
            Logger.d("passPushPayload() called with payload $payload")
            PushHelper.handlePushPayload(context, payload)
        } catch (e: Exception) {
            Logger.e("Error : " + e.message + " passPushPayload()")
        }
    }

    fun passPushToken(context: Context, token: String, accountId: String) {
        // The token goes only to the instance registered under accountId. An unknown id or a null
        // instance map does nothing.
        HydraAPI.allInstances?.let {allInstances ->
            allInstances[accountId]?.let {
                passPushToken(context, it, token)
            }
        }
    }

    internal fun passPushToken(context: Context, hydraAPI: HydraAPI, token: String) {
        // This source tag marks the token as supplied by the host app. Tokens fetched by the SDK
        // itself use "TOKEN_REGISTERED_VIA_HYDRA".
        FcmInstanceProvider.getControllerForInstance(hydraAPI).processPushToken(context, token, "TOKEN_REGISTERED_VIA_APP")
    }

    /**
     * This methods adds a listener to get the notification payload which are not from Hydra
     * @param listener
     */
    fun addNonHydraPushListener(listener: NonHydraPushListener) {
        // Listeners live in the shared FcmListener collection, so they apply to the whole process,
        // not to one Hydra instance.
        FcmListener.nonHydraPushListener.add(listener)
    }

    fun removeNonHydraPushListener(listener: NonHydraPushListener) {
        FcmListener.nonHydraPushListener.remove(listener)
    }

    internal fun addTokenListener(listener: TokenAvailableListener) {
        FcmListener.tokenListeners.add(listener)
    }

    internal fun removeTokenListener(listener: TokenAvailableListener) {
        FcmListener.tokenListeners.remove(listener)
    }
}
