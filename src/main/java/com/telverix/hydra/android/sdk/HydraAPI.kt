/*
 * Public entry point of the SDK: the companion keeps one HydraAPI per account id, along with the
 * current default config and the log levels, and each instance wraps a HydraCoreState built by
 * HydraFactory. Construction first initializes shared preferences and the cipher. It then records
 * the config and log levels in the companion, builds the core state, starts manifest validation on
 * the IO scope for a default instance, and registers lifecycle observers. The push and setter
 * methods check their input with Validations, log a failure with Logger.v and return. Otherwise
 * they forward to the analytics manager or the held config, and do nothing when that is null.
 */
package com.telverix.hydra.android.sdk

import android.app.Application
import android.content.Context

import com.telverix.hydra.android.sdk.utils.LogType
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import com.telverix.hydra.android.sdk.utils.Validations
import com.telverix.hydra.android.sdk.utils.XORCipher
import com.telverix.hydra.android.sdk.validators.ManifestValidator

import kotlinx.coroutines.launch

class HydraAPI private constructor(
    private val context: Context,
    hydraConfig: HydraConfig
) {

    companion object {
        /**
         * Replaced by every constructor run, every instanceWithConfig call and updateInAppConfig;
         * getDefaultInstance reads it to choose which account id to look up.
         */
        var defaultConfig: HydraConfig? = null
            private set
        /**
         * Null until the first instanceWithConfig call and again after clearInstances; keys are
         * config.accountId.
         */
        var allInstances: HashMap<String, HydraAPI>? = null
            private set
        var debugLevel = LogType.OFF.intValue()
        var remoteDebugLevel = LogType.OFF.intValue()

        /**
         * Only stores the level; unlike initializeConsoleLogger it does not call Logger.init, and
         * the next instance construction overwrites it with that config's debugLevel.
         */
        fun setDebugLevel(level: LogType) {
            debugLevel = level.intValue()
        }

        /**
         * Returns null until some config has been requested; otherwise it returns the cached
         * instance for the default config's account id, creating it if needed.
         */
        fun getDefaultInstance(context: Context): HydraAPI? =
            defaultConfig?.let { instanceWithConfig(context, it) }

        fun initializeConsoleLogger(logLevel: LogType) {
            debugLevel = logLevel.intValue()
            Logger.init(debugLevel)
        }

        // One instance per account id; the last requested config becomes the default.
        fun instanceWithConfig(context: Context, config: HydraConfig): HydraAPI {
            if (allInstances == null) {
                allInstances = HashMap()
            }
            // A cached instance is returned as is, so a second config with the same accountId but
            // other settings leaves that instance's coreState unchanged; only defaultConfig takes
            // the new value.
            var instance = allInstances!![config.accountId]
            if (instance == null) {
                instance = HydraAPI(context, config)
                allInstances!![config.accountId] = instance
            }
            defaultConfig = config
            return instance
        }

        /**
         * Drops the cache but keeps defaultConfig, so a later getDefaultInstance builds a new
         * instance with a fresh core state.
         */
        fun clearInstances() {
            allInstances = null
        }
    }

    lateinit var coreState: HydraCoreState

    init {
        SharedPrefsHelper.init(context)
        XORCipher.init(context)
        defaultConfig = hydraConfig
        debugLevel = hydraConfig.debugLevel
        remoteDebugLevel = defaultConfig!!.remoteDebugLevel

        // coreState is lateinit, so this must run before the two calls below; reading it earlier
        // throws UninitializedPropertyAccessException.
        setCoreState(hydraConfig)

        if (hydraConfig.isDefaultInstance) {
            manifestValidationAsyc()
        }

        setFcmRegistration()

    }

    private fun setCoreState(hydraConfig: HydraConfig) {
        coreState = HydraFactory.getCoreState(context, hydraConfig)
    }

    fun setFcmRegistration() {
        // Observers are registered on the Application reached through the given context.
        coreState.lifecycleManager?.registerObservers(context.applicationContext as Application)
    }

    /**
     * Validation runs on coreState.ioScope, so the constructor returns without waiting for it.
     */
    fun manifestValidationAsyc() {
        coreState.ioScope.launch {
            ManifestValidator.validate(context, coreState.deviceInfo)
        }
    }

    fun pushUserSignup(
        cuid: String,
        firstName: String? = null,
        lastName: String? = null,
        email: String? = null,
        phone: String? = null,
        customData: Map<String, Any>? = null,
    ) {
        // An invalid cuid stops here with only a verbose log, and nothing is sent; the other push
        // methods follow the same pattern.
        val result = Validations.isValidCUID(cuid)
        if (result.isError) {
            Logger.v(result.message)
            return
        }
        coreState.analyticManager?.pushUserSignup(
            cuid,
            firstName,
            lastName,
            email,
            phone,
            customData
        )
    }

    fun pushUserSignin(
        cuid: String,
        firstName: String? = null,
        lastName: String? = null,
        email: String? = null,
        phone: String? = null,
        customData: Map<String, Any>? = null,
    ) {
        val result = Validations.isValidCUID(cuid)
        if (result.isError) {
            Logger.v(result.message)
            return
        }
        coreState.analyticManager?.pushUserSignin(
            cuid,
            firstName,
            lastName,
            email,
            phone,
            customData
        )
    }

    fun pushUserUpdate(
        cuid: String,
        firstName: String? = null,
        lastName: String? = null,
        email: String? = null,
        phone: String? = null,
        customData: Map<String, Any>? = null,
        subscriptions: List<Any>? = null,
        updateType: UserUpdateType = UserUpdateType.PROFILE,
    ) {
        val result = Validations.isValidCUID(cuid)
        if (result.isError) {
            Logger.v(result.message)
            return
        }
        coreState.analyticManager?.pushUserUpdate(
            cuid,
            firstName,
            lastName,
            email,
            phone,
            customData,
            subscriptions,
            updateType
        )
    }

    fun pushUserSignOut(cuid: String) {
        val result = Validations.isValidCUID(cuid)
        if (result.isError) {
            Logger.v(result.message)
            return
        }
        coreState.analyticManager?.pushUserSignOut(cuid)
    }

    fun pushEvent(eventName: String, attributes: Map<String, Any?>? = null) {
        val result = Validations.isValidEventName(eventName)
        if (result.isError) {
            Logger.v(result.message)
            return
        }
        // Entries with null values are dropped before forwarding, so the map handed on has only
        // non-null values; for example {"a" to 1, "b" to null} becomes {"a" to 1}.
        coreState.analyticManager?.pushEvent(eventName, attributes?.filterValues { it != null }?.mapValues { it.value!! })
    }

    fun passUserPreferences(cuid: String? = null, userPreferences: UserPreferences) {
        // Preferences are saved whether or not a cuid is given; only a non-null cuid leads to a
        // PREFERENCES update that carries no profile fields.
        userPreferences.savePreferences()
        cuid?.let {
            pushUserUpdate(cuid, updateType = UserUpdateType.PREFERENCES)
        }
    }

    fun setCountry(country: String?) {
        // Changes apply to the config held by coreState, a new HydraConfig that HydraFactory built
        // from the constructor argument; with no config the call does nothing.
        val config = coreState.config ?: return
        config.country = country
    }

    fun setCity(city: String?) {
        coreState.config?.city = city
    }

    fun setCountryCode(countryCode: String?) {
        coreState.config?.countryCode = countryCode
    }

    fun updateInAppConfig(inAppConfig: InAppConfig) {
        val hydraConfig = coreState.config
        hydraConfig?.let {
            hydraConfig.inAppConfig = inAppConfig
            // The updated core-state config also becomes defaultConfig, so getDefaultInstance uses
            // its account id from then on.
            defaultConfig = hydraConfig
        }
    }


}
