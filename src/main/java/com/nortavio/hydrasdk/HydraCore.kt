/*
 * Connects a React Native layer to the HydraAPI SDK through one shared object. Setup reads
 * hydra-config.json from the app assets for feature flags and limits. It takes the account values
 * (account id, base URL, SSL public key, remote debug level) from a HydraRemoteConfig, builds a
 * HydraAPI instance and reports success or failure through HydraEventEmitter. Later calls can
 * replace the account values, either given directly or read from Firebase Remote Config keys;
 * these re-run the build, persist the chosen source and register the listeners again. initHydra
 * must run first because the other methods check appContext or hydraAPI before doing anything, and
 * each promise either resolves true or is rejected with a message.
 */
package com.nortavio.hydrasdk

import android.content.Context
import android.util.Log
import com.telverix.hydra.android.sdk.FcmConfig
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.InAppConfig
import com.telverix.hydra.android.sdk.NotificationCenterConfig
import com.telverix.hydra.android.sdk.NotificationConfig
import com.telverix.hydra.android.sdk.UserPreferences
import com.telverix.hydra.android.sdk.utils.Logger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.nortavio.eventemitter.HydraEventEmitter
import com.nortavio.eventemitter.HydraEventType
import com.nortavio.nativeapis.HydraFirebaseRemoteConfigKeys
import com.nortavio.nativeapis.HydraRemoteConfig
import com.nortavio.utils.RNHydraPreferencesManager
import com.nortavio.utils.getDrawableId
import java.io.IOException

object HydraCore {
    /**
     * Set only by initHydra. The two set*Config methods treat null as "still initializing" and
     * reject. initHydraInstance dereferences it with !!, so it must be assigned before any build
     * is attempted.
     */
    var appContext: Context? = null
    var hydraAPI: HydraAPI? = null
        /**
         * Assigned only inside initHydraInstance, after every earlier step of the build has
         * succeeded, so a failed rebuild leaves the previous instance in place. Every user-facing
         * method rejects while this is null.
         */
        private set

    var firebaseRemoteConfigActivated = false
    /**
     * Holds the exact HydraRemoteConfig object of the last successful build, because it is written
     * only at the end of the try block in initHydraInstance. Callers compare it by identity (===)
     * with the config they just passed to learn whether that build succeeded. Its fields are
     * compared to skip rebuilding when the same account values arrive again.
     */
    private var lastUsedHydraRemoteConfig = null as HydraRemoteConfig?

    private fun ensureTrailingSlash(url: String): String {
        // An empty URL is returned unchanged, so no lone "/" is produced; otherwise one slash is
        // appended only when missing, e.g. "abc" becomes "abc/" and "abc/" stays as is.
        if (url.isEmpty()) return url
        return if (url.endsWith("/")) url else "$url/"
    }

    private fun ensureHttps(url: String): String {
        if (url.isEmpty()) return url
        return if (url.startsWith("http://")) url.replace("http://", "https://") else url
    }

    /**
     * Removes both persisted sources of account values, the saved HydraRemoteConfig and the saved
     * Firebase key names, so that after a following save only one source is stored. Does nothing
     * if appContext is still null.
     */
    private fun clearPersistentData() {
        appContext?.let {
            RNHydraPreferencesManager.removeHydraRemoteConfig(it)
            RNHydraPreferencesManager.removeHydraFirebaseRemoteConfigKeys(it)
            Logger.d("HydraCore.clearPersistentData", "Cleared all persistent data")
        }
    }

    fun initHydra(appContext: Context, hydraRemoteConfig: HydraRemoteConfig) {
        // Must be assigned before initHydraInstance, which reads assets and resources through
        // appContext!!.
        HydraCore.appContext = appContext
        initHydraInstance(hydraRemoteConfig)

        Logger.d("HydraCore.initHydra", "registering listeners")
        // These listener registrations run whether or not the build above succeeded.
        HydraPushNotification.registerListenersNotDependentOnAccountId()

        HydraPushNotification.registerHydraPushNotificationListener()
        HydraInAppMessages.registerListener()
        HydraInboxUI.registerListener()
        // A failed build never updates lastUsedHydraRemoteConfig, so the identity check detects
        // failure. initHydraInstance has already sent the failure event in that case, and
        // returning here keeps a success event from following it.
        if (lastUsedHydraRemoteConfig !== hydraRemoteConfig) return
        sendHydraInitializationResultEvent(true)
        Logger.i("HydraCore.initHydra", "HydraSDK initialized successfully")
    }

    private fun initHydraInstance(hydraRemoteConfig: HydraRemoteConfig) {
        // Only IOException and JsonSyntaxException are caught. Any other exception, such as a
        // ClassCastException when a config value has an unexpected JSON type, leaves this method
        // uncaught, and then neither hydraAPI nor lastUsedHydraRemoteConfig changes.
        try {
            // check if it exists in the capillary folder or not
            val isPresentInCapillaryFolder =
                    appContext!!.assets.list("capillary")?.contains("hydra-config.json") == true
            // The asset is opened from the capillary folder when the listing found it there,
            // otherwise from the assets root. If it is absent from both, open throws IOException
            // and the first catch block reports it.
            val jsonString =
                    appContext!!
                            .assets
                            .open(
                                    if (isPresentInCapillaryFolder) "capillary/hydra-config.json"
                                    else "hydra-config.json"
                            )
                            .bufferedReader()
                            .use { it.readText() }
            val gson = Gson()
            // Gson turns an untyped JSON object into nested maps and turns every JSON number into
            // a Double. That is why the numeric values below are cast to Double and then converted
            // with toInt.
            val hydraConfigMap =
                    gson.fromJson<Map<String, Any>>(jsonString, object : TypeToken<Map<String, Any>>() {}.type) as Map<String, Any>
            Log.i("HydraCore.initHydra", "hydraConfigMap = $hydraConfigMap")

            val accountId = hydraRemoteConfig.accountId
            // Account values come only from the remote config, never from the JSON file. The base
            // URL is forced to https and given a trailing slash, but only this local copy is
            // normalized and the stored config keeps the value as supplied.
            val baseURL = ensureTrailingSlash(ensureHttps(hydraRemoteConfig.baseURL))
            val sslPublicKey = hydraRemoteConfig.sslPublicKey
            val remoteDebugLevel = hydraRemoteConfig.remoteDebugLevel

            // A missing section becomes an empty map, so nested lookups into it simply fall
            // through to their defaults.
            val logLevels = hydraConfigMap["log_levels"] as Map<String, Any>? ?: emptyMap()
            val hydraPushNotification = hydraConfigMap["push_notification"] as Map<String, Any>? ?: emptyMap()
            val hydraInboxUi = hydraConfigMap["inbox_ui"] as Map<String, Any>? ?: emptyMap()

            // Each flag takes its JSON value when present, otherwise the default after the elvis
            // operator: true only for viewport capture, false for the launch-event, in-app and
            // inbox flags.
            val captureViewportDetails =
                    hydraConfigMap["capture_view_port_details"] as Boolean? ?: true
            val disableAppLaunchEvent = hydraConfigMap["disable_app_launch_event"] as Boolean? ?: false
            val enableInAppMessaging = hydraConfigMap["enable_in_app_messaging"] as Boolean? ?: false
            val enableInAppMessagingInReactNative = hydraConfigMap["enable_in_app_messaging_in_react_native"] as Boolean? ?: false
            val enableInboxUi = hydraConfigMap["enable_inbox_ui"] as Boolean? ?: false
            // A top-level "console" wins over "log_levels.console", and the default is 4. For
            // example, {"log_levels":{"console":2}} gives 2.0 from Gson, then 2.
            val consoleLogLevel = (hydraConfigMap["console"] as Double?)?.toInt() ?: (logLevels["console"] as Double?)?.toInt() ?: 4
            // The top-level key wins over the same key inside "push_notification"; registration
            // defaults to true when neither is present.
            val enableFirebaseRegistration = hydraConfigMap["enable_hydra_sdk_firebase_registration"] as Boolean? ?: hydraPushNotification["enable_hydra_sdk_firebase_registration"] as Boolean? ?: true
            val multipleNotificationInDrawer = hydraPushNotification["enable_multiple_notifications_in_drawer"] as Boolean? ?: true
            // Same precedence as above: a top-level value, then "inbox_ui.max_notification_count",
            // then 200.
            val maxNotificationCount = (hydraConfigMap["max_notification_count"] as Double?)?.toInt() ?: (hydraInboxUi["max_notification_count"] as Double?)?.toInt() ?: 200

            val fcmConfig = FcmConfig(enableFirebaseRegistration)

            // Both resources are looked up by name within their resource type, and the checks
            // below treat a result of 0 as "not found".
            val smallIcon = getDrawableId(appContext!!, "hydra_notification_small_icon", "drawable")
            val color = getDrawableId(appContext!!, "hydra_notification_color", "color")

            // A missing icon or color is only logged here; the build still continues, just without
            // a notification config.
            if (smallIcon == 0) {
                Log.e("HydraCore.initHydraInstance", "Could not initialize Push Notifications, notification icon is missing, please add an icon with name hydra_notification_small_icon in android/app/src/main/res/drawable folder")
            }

            if (color == 0) {
                Log.e("HydraCore.initHydraInstance", "Could not initialize Push Notifications, notification color is missing, please add a color with name hydra_notification_color in android/app/src/main/res/values/colors.xml")
            }

            // Both resources must resolve to a positive id; if either is 0, null is passed and no
            // notification config is given to the SDK.
            val notificationConfig =
                    if (color > 0 && smallIcon > 0) {
                        NotificationConfig(
                                smallIcon = smallIcon,
                                notificationColor = color,
                                multipleNotificationInDrawer
                        )
                    } else null

            // Built only when in-app messaging is enabled and its placeholder drawable exists; a
            // missing placeholder logs an error and yields null without stopping the build.
            val inAppConfig =
                    if (enableInAppMessaging) {
                        val placeHolderForIAMID = getDrawableId(appContext!!, "hydra_in_app_placeholder", "drawable")
                        if (placeHolderForIAMID != 0)
                                InAppConfig(placeHolderForIAMID, enableInAppMessagingInReactNative)
                        else {
                            Log.e("HydraCore.initHydraInstance", "Could not initialize InAppMessaging, the placeholder icon is missing, please add an icon with name hydra_in_app_placeholder in android/app/src/main/res/drawable folder")
                            null
                        }
                    } else null

            // Same pattern for the inbox UI: it needs the flag and a placeholder drawable, and it
            // carries maxNotificationCount, e.g. 200 when neither JSON location sets it.
            val notificationCenterConfig =
                    if (enableInboxUi) {
                        val placeHolderForInboxUIID = getDrawableId(appContext!!, "hydra_inbox_ui_placeholder", "drawable")
                        if (placeHolderForInboxUIID != 0)
                                NotificationCenterConfig(placeHolderForInboxUIID, maxNotificationCount)
                        else {
                            Log.e("HydraCore.initHydraInstance", "Could not initialize InboxUI, the placeholder icon is missing, please add an icon with name hydra_inbox_ui_placeholder in android/app/src/main/res/drawable folder")
                            null
                        }
                    } else null

            // Arguments are positional. Both level values are passed one lower than computed, so
            // the default console level 4 becomes 3, and a remote debug level of 0 becomes -1.
            val hydraConfig =
                    HydraConfig.Builder(
                                    appContext!!,
                                    accountId,
                                    baseURL,
                                    sslPublicKey,
                                    "",
                                    "",
                                    "",
                                    captureViewportDetails,
                                    fcmConfig,
                                    notificationConfig,
                                    inAppConfig,
                                    notificationCenterConfig,
                                    disableAppLaunchEvent,
                                    consoleLogLevel - 1,
                                    remoteDebugLevel - 1
                            )
                            .build()

            // Replaces any earlier instance; from here on the user-facing methods use this one.
            hydraAPI = HydraAPI.instanceWithConfig(appContext!!, hydraConfig)

            // Written last so that it changes only when every step above completed; this is what
            // makes the identity checks in the callers a success signal.
            lastUsedHydraRemoteConfig = hydraRemoteConfig
            Logger.d("HydraCore.initHydraInstance", "Hydra instance initialized with accountId: $accountId, baseUrl: $baseURL, sslPublicKey: $sslPublicKey")
        } catch (e: IOException) {
            // On this path hydraAPI and lastUsedHydraRemoteConfig keep their previous values, so a
            // caller's identity check sees failure and rejects its promise.
            sendHydraInitializationResultEvent(false, "Could not load hydra-config.json, save the config file to capillary folder")
            Log.e("HydraCore.initHydraInstance", "Could not load hydra-config.json, save the config file to capillary folder")
        } catch (e: JsonSyntaxException) {
            // Malformed JSON is reported the same way: a failure event is sent and a log line is
            // written, with the previous state left unchanged.
            sendHydraInitializationResultEvent(false, "hydra-config.json is not in correct format, please check the file")
            Log.e("HydraCore.initHydraInstance", "hydra-config.json is not in correct format, please check the file")
        }
    }

    fun sendHydraInitializationResultEvent(success: Boolean, errorMessage: String? = null) {
        // "success" is always sent, while "errorMessage" is added only when given. For example,
        // (false, "x") sends {success=false, errorMessage=x}, and (true) sends {success=true}.
        val params = mutableMapOf<String, Any>("success" to success)
        errorMessage?.let { params["errorMessage"] = it }
        HydraEventEmitter.sendEvent(HydraEventType.ON_HYDRA_SDK_INITIALIZATION_RESULT, params)
    }

    /**
     * Replaces the account values from a JS map. It validates them, skips rebuilding when they
     * match the last successful config, and otherwise rebuilds, persists the config and registers
     * the listeners again. Each exit settles the promise exactly once.
     */
    fun setHydraAccountConfig(hydraAccountConfig: ReadableMap?, promise: Promise?) {
        // appContext being null means initHydra has not run yet, so nothing can be built or
        // persisted.
        if (appContext == null) {
            Logger.e("HydraCore.setHydraAccountConfig", "Hydra SDK not initialized yet")
            promise?.reject(
                    "Error",
                    "Hydra SDK is still initializing. Please try again.",
                    Throwable()
            )
            return
        }
        Logger.d("hydraAccountConfig", "Received account config: $hydraAccountConfig")
        val accountId = hydraAccountConfig?.getString("accountId")
        val baseURL = hydraAccountConfig?.getString("baseUrl")
        val sslPublicKey = hydraAccountConfig?.getString("sslPublicKey")
        // Guarded by hasKey so a missing level gives null and is then rejected by the check below.
        val remoteDebugLevel = hydraAccountConfig?.takeIf { it.hasKey("remoteDebugLevel") }?.getInt("remoteDebugLevel")

        // All three strings must be non-empty, and the level must be an integer from 0 to 5
        // inclusive: 5 passes, while 6 or a missing level is rejected without touching any state.
        if (accountId.isNullOrEmpty() ||
                        baseURL.isNullOrEmpty() ||
                        sslPublicKey.isNullOrEmpty() ||
                        remoteDebugLevel == null ||
                        remoteDebugLevel !in 0..5
        ) {
            Logger.e("HydraCore.setHydraAccountConfig", "Invalid account config values")
            promise?.reject(
                    "Error setting account config",
                    "Invalid account config values",
                    Throwable()
            )
            return
        }

        // if user is setting the same values as before, then resolve the promise
        val lastHydraConfig = lastUsedHydraRemoteConfig
        // Matching values mean the current instance already uses them. Comparison is on the raw
        // values as supplied, not on the https and trailing-slash form built in initHydraInstance.
        if (lastHydraConfig != null &&
                        lastHydraConfig.accountId == accountId &&
                        lastHydraConfig.sslPublicKey == sslPublicKey &&
                        lastHydraConfig.baseURL == baseURL &&
                        lastHydraConfig.remoteDebugLevel == remoteDebugLevel
        ) {
            // Even without a rebuild, storage is switched to this config, which drops any saved
            // Firebase key names so that only the account config stays persisted.
            clearPersistentData()
            RNHydraPreferencesManager.saveHydraRemoteConfig(appContext!!, lastHydraConfig)
            Logger.d(
                    "HydraCore.setHydraAccountConfig",
                    "Already using these account config values"
            )
            promise?.resolve(true)
            return
        }

        val config =
                HydraRemoteConfig.Builder(accountId, baseURL, sslPublicKey, remoteDebugLevel)
                        .build()
        initHydraInstance(config)
        // A failed build leaves lastUsedHydraRemoteConfig pointing at the earlier object, so this
        // identity test fails. Persisted data is then left unchanged and the promise is rejected,
        // after initHydraInstance has already emitted its failure event.
        if (lastUsedHydraRemoteConfig !== config) {
            promise?.reject("Error setting account config", "Could not initialize Hydra instance", Throwable())
            return
        }
        // Persisting happens only after a successful build, so storage never holds values that
        // failed to initialize.
        clearPersistentData()
        RNHydraPreferencesManager.saveHydraRemoteConfig(appContext!!, config)
        // Only the account-dependent listeners are registered again here;
        // registerListenersNotDependentOnAccountId is called only from initHydra.
        HydraPushNotification.registerHydraPushNotificationListener()
        HydraInAppMessages.registerListener()
        HydraInboxUI.registerListener()
        promise?.resolve(true)
        Logger.d(
                "HydraCore.setHydraAccountConfig",
                "Updated account config successfully with accountId: $accountId, baseUrl: $baseURL, sslPublicKey: $sslPublicKey"
        )
    }

    /**
     * Reads the account values currently active in Firebase Remote Config; it does not fetch or
     * activate anything itself. It returns a HydraRemoteConfig, or null after sending a failure
     * event.
     */
    fun processFirebaseRemoteConfig(hydraFirebaseRemoteConfigKeys: HydraFirebaseRemoteConfigKeys): HydraRemoteConfig? {
        // Firebase Remote Config's getString returns an empty string for a key it does not know,
        // so the emptiness checks below also catch absent keys.
        val remoteConfig = Firebase.remoteConfig
        Log.d("HydraInitializer", "Processing remote config values")
        val accountId = remoteConfig.getString(hydraFirebaseRemoteConfigKeys.keyForAccountId)
        val baseURL = remoteConfig.getString(hydraFirebaseRemoteConfigKeys.keyForBaseURL)
        val sslPublicKey = remoteConfig.getString(hydraFirebaseRemoteConfigKeys.keyForSsl)
        val remoteDebugLevelString = remoteConfig.getString(hydraFirebaseRemoteConfigKeys.keyForRemoteDebugLevel)


        Log.d("HydraInitializer", """
            Remote config values:
            accountId: $accountId
            baseURL: $baseURL
            sslPublicKey: $sslPublicKey
            remoteDebugLevel: $remoteDebugLevelString
        """.trimIndent())
        
        // Checks run in order, and only the first empty value is reported and emitted as a failure
        // event; later values are not examined.
        if (accountId.isEmpty()) {
            Log.e("HydraInitializer", "Please add a key in firebase remote config with name \"hydra_account_id\" or pass the key name in initializeUsingFirebaseRemoteConfig")
            sendHydraInitializationResultEvent(false, "Please add a key in firebase remote config with name \"hydra_account_id\" or pass the key name in initializeUsingFirebaseRemoteConfig")
            return null
        }

        if (baseURL.isEmpty()) {
            Log.e("HydraInitializer", "Please add a key in firebase remote config with name \"hydra_base_url\" or pass the key name in initializeUsingFirebaseRemoteConfig")
            sendHydraInitializationResultEvent(false, "Please add a key in firebase remote config with name \"hydra_base_url\" or pass the key name in initializeUsingFirebaseRemoteConfig")
            return null
        }

        if (sslPublicKey.isEmpty()) {
            Log.e("HydraInitializer", "Please add a key in firebase remote config with name \"hydra_ssl_public_key\" or pass the key name in initializeUsingFirebaseRemoteConfig")
            sendHydraInitializationResultEvent(false, "Please add a key in firebase remote config with name \"hydra_ssl_public_key\" or pass the key name in initializeUsingFirebaseRemoteConfig")
            return null
        }
        // The debug level is optional here: "3" gives 3, while an empty or non-numeric string
        // gives 0.
        val remoteDebugLevel = remoteDebugLevelString.toIntOrNull() ?: 0 // Default to 0 if not a valid integer

        val remoteConfigValues = HydraRemoteConfig.Builder(accountId, baseURL, sslPublicKey, remoteDebugLevel).build()

        Logger.d("processRemoteConfig", "Remote config values: $remoteConfigValues")
        return remoteConfigValues
    }

    /**
     * Follows the same flow as setHydraAccountConfig, but the account values come from Firebase
     * Remote Config under the given key names. On success the key names, not the values, are what
     * get persisted.
     */
    fun setFirebaseRemoteConfigKeys(remoteConfigKeys: ReadableMap?, promise: Promise?) {
        if (appContext == null) {
            Logger.e("HydraCore.setFirebaseRemoteConfigKeys", "Hydra SDK not initialized yet")
            promise?.reject(
                    "Error",
                    "Hydra SDK is still initializing. Please try again.",
                    Throwable()
            )
            return
        }
        val keyForAccountId = remoteConfigKeys?.getString("keyForAccountId")
        val keyForBaseUrl = remoteConfigKeys?.getString("keyForBaseUrl")
        val keyForSsl = remoteConfigKeys?.getString("keyForSsl")
        val keyForRemoteDebugLevel = remoteConfigKeys?.getString("keyForRemoteDebugLevel")

        // All four key names are required, including the debug-level key, even though
        // processFirebaseRemoteConfig accepts an empty value for it.
        if (keyForAccountId.isNullOrEmpty() ||
                        keyForBaseUrl.isNullOrEmpty() ||
                        keyForSsl.isNullOrEmpty() ||
                        keyForRemoteDebugLevel.isNullOrEmpty()
        ) {
            Logger.e("HydraCore.setFirebaseRemoteConfigKeys", "Invalid remote config keys")
            promise?.reject(
                    "Error setting remote config keys",
                    "Invalid remote config keys",
                    Throwable()
            )
            return
        }

        val configKeys =
                HydraFirebaseRemoteConfigKeys(
                        keyForAccountId,
                        keyForBaseUrl,
                        keyForSsl,
                        keyForRemoteDebugLevel
                )
        // On null, processFirebaseRemoteConfig has already emitted a failure event, and this
        // method additionally rejects the promise.
        val remoteConfig = processFirebaseRemoteConfig(configKeys)

        if (remoteConfig == null) {
            Logger.e(
                    "HydraCore.setFirebaseRemoteConfigKeys",
                    "Failed to get values for these keys from Firebase remote config"
            )
            promise?.reject(
                    "Error setting remote config keys",
                    "Failed to get values for these keys from Firebase remote config",
                    Throwable()
            )
            return
        }

        // This local copy shadows the property and holds its value from before any rebuild below.
        val lastUsedHydraRemoteConfig = HydraCore.lastUsedHydraRemoteConfig
        // if user is setting the same values as before, then resolve the promise
        if (lastUsedHydraRemoteConfig != null &&
                        lastUsedHydraRemoteConfig.accountId == remoteConfig.accountId &&
                        lastUsedHydraRemoteConfig.sslPublicKey == remoteConfig.sslPublicKey &&
                        lastUsedHydraRemoteConfig.baseURL == remoteConfig.baseURL &&
                        lastUsedHydraRemoteConfig.remoteDebugLevel == remoteConfig.remoteDebugLevel
        ) {
            // When the values are unchanged, only storage is switched: any saved account config is
            // dropped and the key names are saved instead.
            clearPersistentData()
            RNHydraPreferencesManager.saveHydraFirebaseRemoteConfigKeys(appContext!!, configKeys)
            Logger.d(
                    "HydraCore.hydraFirebaseRemoteConfigKeys",
                    "Already using these account config values"
            )
            promise?.resolve(true)
            return
        }
        initHydraInstance(remoteConfig)
        // The qualified name is needed because the local val declared above shadows the property
        // and would still hold the value from before the rebuild.
        if (HydraCore.lastUsedHydraRemoteConfig !== remoteConfig) {
            promise?.reject("Error setting remote config keys", "Could not initialize Hydra instance", Throwable())
            return
        }
        clearPersistentData()
        RNHydraPreferencesManager.saveHydraFirebaseRemoteConfigKeys(appContext!!, configKeys)
        HydraPushNotification.registerHydraPushNotificationListener()
        HydraInAppMessages.registerListener()
        HydraInboxUI.registerListener()
        promise?.resolve(true)
    }

    /**
     * Applies whichever of country, city and country code are non-null to the current instance.
     * Missing fields leave the SDK's existing values untouched, and the promise resolves true even
     * when none were given.
     */
    fun updateGeoConfig(geoConfig: ReadableMap?, promise: Promise?) {
        if (hydraAPI == null) {
            Logger.e("HydraCore.updateGeoConfig", "Hydra instance not initialized")
            promise?.reject(
                    "Error updating geo config",
                    "Hydra instance not initialized",
                    Throwable()
            )
            return
        }
        val country = geoConfig?.getString("country")
        val city = geoConfig?.getString("city")
        val countryCode = geoConfig?.getString("countryCode")

        if (country != null) {
            hydraAPI!!.setCountry(country)
        }
        if (city != null) {
            hydraAPI!!.setCity(city)
        }
        if (countryCode != null) {
            hydraAPI!!.setCountryCode(countryCode)
        }
        promise?.resolve(true)
        Logger.d("HydraCore.updateGeoConfig", "Updated geo config successfully")
    }

    /**
     * Forwards opt-in flags for one customer. The customer id is required, while each flag
     * defaults to false when its key is absent.
     */
    fun updatePushPreferences(customerId: String?, preferences: ReadableMap?, promise: Promise?) {
        if (hydraAPI == null) {
            Logger.e("HydraCore.updatePushPreferences", "Hydra instance not initialized")
            promise?.reject(
                    "Error updating push preferences",
                    "Hydra instance not initialized",
                    Throwable()
            )
            return
        }
        if (customerId == null) {
            Logger.e("HydraCore.updatePushPreferences", "CustomerId can not be null")
            promise?.reject(
                    "Error updating push preferences",
                    "CustomerId can not be null",
                    Throwable()
            )
            return
        }
        // hasKey prevents reading an absent key; for example {promPushOpted: true} is sent as
        // promotional true, transactional false.
        var promPushOpted = preferences?.takeIf { it.hasKey("promPushOpted") }?.getBoolean("promPushOpted") ?: false
        var transPushOpted = preferences?.takeIf { it.hasKey("transPushOpted") }?.getBoolean("transPushOpted") ?: false
        hydraAPI!!.passUserPreferences(customerId, UserPreferences(promPushOpted, transPushOpted))
        Logger.d("HydraCore.updatePushPreferences", "User preferences data updated successfully!")
        promise?.resolve(true)
    }

    /**
     * Reports a sign-up for the given customer id. The other details are forwarded as-is and may
     * be null, and the promise resolves as soon as the SDK call returns.
     */
    fun signUp(userDetails: ReadableMap?, customData: ReadableMap?, promise: Promise?) {
        if (hydraAPI == null) {
            Logger.e("HydraCore.signUp", "Hydra instance not initialized")
            promise?.reject("Error Signing up", "Hydra instance not initialized", Throwable())
            return
        }
        val customerId = userDetails?.getString("customerId")
        val firstName = userDetails?.getString("firstName")
        val lastName = userDetails?.getString("lastName")
        val email = userDetails?.getString("email")
        val phone = userDetails?.getString("phone")
        if (customerId != null) {
            // customData is converted to a plain map with ReadableMap.toMap, and null when not
            // supplied.
            hydraAPI!!.pushUserSignup(
                    customerId,
                    firstName,
                    lastName,
                    email,
                    phone,
                    if (customData != null) customData.toMap() else null
            )
            promise?.resolve(true)
            Logger.d("HydraCore.signUp", "Signed up successfully")
        } else {
            Logger.e("HydraCore.signUp", "CustomerId can not be null")
            promise?.reject("Error Signing up", "CustomerId can not be null", Throwable())
        }
    }

    /**
     * Same flow as signUp, reporting a sign-in instead: customerId is required and everything else
     * is forwarded as-is, possibly null.
     */
    fun signIn(userDetails: ReadableMap?, customData: ReadableMap?, promise: Promise?) {
        if (hydraAPI == null) {
            Logger.e("HydraCore.signIn", "Hydra instance not initialized")
            promise?.reject("Error Signing in", "Hydra instance not initialized", Throwable())
            return
        }
        val customerId = userDetails?.getString("customerId")
        val firstName = userDetails?.getString("firstName")
        val lastName = userDetails?.getString("lastName")
        val email = userDetails?.getString("email")
        val phone = userDetails?.getString("phone")

        if (customerId != null) {
            hydraAPI!!.pushUserSignin(
                    customerId,
                    firstName,
                    lastName,
                    email,
                    phone,
                    if (customData != null) customData.toMap() else null
            )
            promise?.resolve(true)
            Logger.d("HydraCore.signIn", "Signed in successfully")
        } else {
            Logger.e("HydraCore.signIn", "CustomerId can not be null")
            promise?.reject("Error Signing in", "CustomerId can not be null", Throwable())
        }
    }

    /**
     * Same flow as signUp, with custom attributes converted by toMap and subscriptions converted
     * by ReadableArray.toList, each passed as null when not supplied.
     */
    fun updateUser(
            userDetails: ReadableMap?,
            customAttributes: ReadableMap?,
            subscriptions: ReadableArray?,
            promise: Promise?
    ) {
        if (hydraAPI == null) {
            Logger.e("HydraCore.updateUser", "Hydra instance not initialized")
            promise?.reject(
                    "Error Updating user details",
                    "Hydra instance not initialized",
                    Throwable()
            )
            return
        }
        val customerId = userDetails?.getString("customerId")
        val firstName = userDetails?.getString("firstName")
        val lastName = userDetails?.getString("lastName")
        val email = userDetails?.getString("email")
        val phone = userDetails?.getString("phone")

        if (customerId != null) {
            hydraAPI!!.pushUserUpdate(
                    customerId,
                    firstName,
                    lastName,
                    email,
                    phone,
                    if (customAttributes != null) customAttributes.toMap() else null,
                    if (subscriptions != null) subscriptions.toList() else null
            )
            promise?.resolve(true)
            Logger.d("HydraCore.updateUser", "User details updated successfully")
        } else {
            Logger.e("HydraCore.updateUser", "CustomerId can not be null")
            promise?.reject(
                    "Error Updating user details",
                    "CustomerId can not be null",
                    Throwable()
            )
        }
    }

    /**
     * Requires both a built instance and a non-null customer id; the id is passed straight to the
     * SDK's sign-out call.
     */
    fun signOut(customerId: String?, promise: Promise?) {
        if (hydraAPI == null) {
            Logger.e("HydraCore.signOut", "Hydra instance not initialized")
            promise?.reject("Error Signing out", "Hydra instance not initialized", Throwable())
            return
        }

        if (customerId == null) {
            Logger.e("HydraCore.signOut", "Customer id can not be null")
            promise?.reject("Error Signing out", "Customer id can not be null", Throwable())
            return
        }

        hydraAPI!!.pushUserSignOut(customerId)
        promise?.resolve(true)
        Logger.d("HydraCore.signOut", "User signed out successfully")
    }

    /**
     * Requires a built instance and an event name; the attributes are optional and are converted
     * to a map when present.
     */
    fun reportUserEvent(eventName: String?, attributes: ReadableMap?, promise: Promise?) {
        if (hydraAPI == null) {
            Logger.e("HydraCore.reportUserEvent", "Hydra instance not initialized")
            promise?.reject(
                    "Error Reporting user event",
                    "Hydra instance not initialized",
                    Throwable()
            )
            return
        }
        if (eventName == null) {
            Logger.e("HydraCore.reportUserEvent", "Event name cannot be null")
            promise?.reject(
                    "Error Reporting user event",
                    "Event name cannot be null",
                    Throwable()
            )
            return
        }
        hydraAPI!!.pushEvent(eventName, if (attributes != null) attributes.toMap() else null)
        promise?.resolve(true)
        Logger.d("HydraCore.reportUserEvent", "User event reported successfully")
    }

    /**
     * Resolves true once any build has succeeded, and stays true after a later failed rebuild
     * because hydraAPI keeps the earlier instance.
     */
    fun isSdkInitialized(promise: Promise?) {
        val isInitialized = hydraAPI != null
        Logger.d("HydraCore.isSdkInitialized", "SDK initialization status: $isInitialized")
        promise?.resolve(isInitialized)
    }
}
