/*
 * Starts the Hydra SDK and chooses its configuration from three sources, in this order: a
 * persisted HydraRemoteConfig, persisted Firebase Remote Config keys, then whatever the caller
 * passed. Both public entry points turn on debug console logging and register
 * HydraActivityCallbacks before they pick a source. On the Firebase path, fetch settings are
 * applied first, then the config is fetched and activated, and HydraCore turns the activated
 * values into a config that starts Hydra. That path finishes in Task listeners, so the entry point
 * returns before Hydra is initialized, and failures are only reported through a result event with
 * success false.
 */
package com.nortavio.nativeapis

import android.app.Application
import android.content.Context
import android.util.Log
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.LogType
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfig
import com.nortavio.delegates.HydraActivityCallbacks
import com.nortavio.hydrasdk.HydraCore
import com.nortavio.utils.RNHydraPreferencesManager

/**
 * Initializes hydra
 */
object HydraInitializer {
    /**
     * Initializes Hydra Android Library
     */

    @JvmStatic
    fun initialize(appContext: Context, remoteConfig: HydraRemoteConfig) {
        HydraAPI.initializeConsoleLogger(LogType.DEBUG)
        (appContext as Application).registerActivityLifecycleCallbacks(HydraActivityCallbacks)
        // Persisted data takes precedence, so whenever a config or keys were stored earlier, the
        // remoteConfig argument is ignored.
        if (!initializeUsingPersistedData(appContext)) {
            Log.d("HydraInitializer.initialize", "initializing Hydra with passed remote config")
            HydraCore.initHydra(appContext, remoteConfig)
        }
    }

    /**
     * Initializes Hydra Android Library using Firebase RemoteConfig
     * Assumes that Firebase RemoteConfig keys contains hydra config values
     * Keys can be passed if your firebase remote configs are using different keys
     * @param appContext Application Context
     * @param hydraFirebaseRemoteConfigKeys optional. Keys to be used for fetching remote config from firebase remote config
     */

    @JvmStatic
    fun initializeUsingFirebaseRemoteConfig(
        appContext: Context,
        hydraFirebaseRemoteConfigKeys: HydraFirebaseRemoteConfigKeys
        = HydraFirebaseRemoteConfigKeys(
            "hydra_account_id",
            "hydra_base_url",
            "hydra_ssl_public_key",
            "hydra_remote_log_level"
        ),
    ) {
        HydraAPI.initializeConsoleLogger(LogType.DEBUG)
        (appContext as Application).registerActivityLifecycleCallbacks(HydraActivityCallbacks)
        // HydraNativeMessaging reads HydraCore.appContext with !!, and initialize does not assign
        // it in this code.
        HydraCore.appContext = appContext
        if (!initializeUsingPersistedData(appContext)) {
            Log.d("HydraInitializer", "initializing Hydra with passed Firebase Remote Config keys")
            initializeFirebaseUsingKeys(appContext, hydraFirebaseRemoteConfigKeys)
        }
    }

    /**
     * Returns true as soon as a persisted source is used, even when the Firebase fetch started
     * from stored keys fails later. A stored config wins over stored keys.
     */
    private fun initializeUsingPersistedData(appContext: Context): Boolean {
        val persistedRemoteConfig = RNHydraPreferencesManager.getHydraRemoteConfig(appContext)
        if (persistedRemoteConfig != null) {
            Log.d("HydraInitializer", "Using persisted remote config")
            HydraCore.initHydra(appContext, persistedRemoteConfig)
            return true
        }
        val persistedHydraFirebaseRemoteConfigKeys =
            RNHydraPreferencesManager.getHydraFirebaseRemoteConfigKeys(
                appContext
            )
        if (persistedHydraFirebaseRemoteConfigKeys != null) {
            Log.d("HydraInitializer", "Using persisted firebase remote config keys")
            initializeFirebaseUsingKeys(appContext, persistedHydraFirebaseRemoteConfigKeys)
            return true
        }
        return false
    }

    private fun initializeFirebaseUsingKeys(
        appContext: Context,
        remoteConfigKeysToUse: HydraFirebaseRemoteConfigKeys
    ) {
        // With a minimum fetch interval of 0, every fetch goes to the server instead of reusing a
        // cached result.
        Firebase.remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).build()
        ).addOnCompleteListener {
            // Runs whether applying the settings succeeded or failed, because the listener does
            // not check the task.
            fetchAndInitializeRemoteConfig(appContext, remoteConfigKeysToUse)
        }

    }

    private fun fetchAndInitializeRemoteConfig(
        appContext: Context,
        hydraFirebaseRemoteConfigKeys: HydraFirebaseRemoteConfigKeys
    ) {
        Log.d("HydraInitializer", "Starting fetch and activate remote config")
        Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Set before processing, so it stays true even when processing returns null.
                HydraCore.firebaseRemoteConfigActivated = true
                Log.d("HydraInitializer", "Successfully fetched and activated remote config")
                // Null means HydraCore could not build a config from the values under these keys.
                val hydraRemoteConfig =
                    HydraCore.processFirebaseRemoteConfig(hydraFirebaseRemoteConfigKeys)
                if (hydraRemoteConfig != null) {
                    Log.d("HydraInitializer", "Using remote config")
                    HydraCore.initHydra(appContext, hydraRemoteConfig)
                } else {
                    Log.e("HydraInitializer", "Failed to process remote config")
                    HydraCore.sendHydraInitializationResultEvent(
                        false,
                        "Failed to process remote config"
                    )
                }
            } else {
                // If the task has no exception, the message ends in "null".
                val errorMessage = "Failed to fetch and activate remote config: ${task.exception?.message}"
                Log.e("HydraInitializer", errorMessage, task.exception)
                HydraCore.sendHydraInitializationResultEvent(false, errorMessage)
            }
        }
    }
}
