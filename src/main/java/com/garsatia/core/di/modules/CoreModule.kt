/*
 * Supplies the core Dagger bindings, each either an object stored through initModule or a default
 * built from other bindings. The companion object holds one nullable slot per replaceable binding,
 * and most providers return their slot when it is set. Defaults chain through the graph: random
 * numbers feed the session generator, which feeds the payload generator; the database feeds the
 * device-id facade; the Retrofit contract feeds the endpoint client, which both request bindings
 * use. initModule has to run before the component first resolves a binding, because scoped results
 * are cached from then on.
 */
package com.garsatia.core.di.modules

import android.app.Application
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.garsatia.core.location.LocationManager
import com.garsatia.core.location.LocationsContract
import com.garsatia.core.repository.EventTracker
import com.garsatia.core.repository.EventTrackerContract
import com.garsatia.core.repository.GarsatiaFingerprintRequest
import com.garsatia.core.repository.GarsatiaRequest
import com.garsatia.core.repository.RequestContract
import com.garsatia.core.repository.db.AppDatabase
import com.garsatia.core.repository.remote.EndpointClient
import com.garsatia.core.repository.remote.EndpointService
import com.garsatia.core.util.coroutines.BaseCoroutineContext
import com.garsatia.core.util.coroutines.CoroutineContextProvider
import com.garsatia.core.util.deviceid.DeviceIdFacade
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract
import com.garsatia.core.util.fingerprint.FingerprintFactoryContract
import com.garsatia.core.util.fingerprint.FingerprintGenerator
import com.garsatia.core.util.logging.LogWrapper
import com.garsatia.core.util.logging.LogWrapperContract
import com.garsatia.core.util.payload.PayloadFactoryContract
import com.garsatia.core.util.payload.PayloadGenerator
import com.garsatia.core.util.retrofit.RetrofitContract
import com.garsatia.core.util.rng.RandomNumbersGenerator
import com.garsatia.core.util.rng.RandomNumbersGeneratorContract
import com.garsatia.core.util.security.RootChecker
import com.garsatia.core.util.security.RootCheckerNative
import com.garsatia.core.util.security.RootCheckerNativeContract
import com.garsatia.core.util.security.SecurityManager
import com.garsatia.core.util.security.SecurityManagerContract
import com.garsatia.core.util.session.SessionFactoryContract
import com.garsatia.core.util.session.SessionGenerator
import com.garsatia.threeDS2.main.common.utils.root.RootCheckerContract
import dagger.Lazy
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import kotlin.jvm.JvmStatic
import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
@Module
class CoreModule {

    /**
     * Process-wide storage shared by every CoreModule instance; each slot stays null, and so
     * selects the default, until initModule writes it.
     */
    companion object {

        private var payloadGenerator: PayloadFactoryContract? = null
        private var garsatiaRequest: RequestContract? = null
        @Named("garsatia fingerprint request")
        private var fingerprintRequest: RequestContract? = null
        private var deviceIdWrapper: DeviceIdFacadeContract? = null
        private var fingerprintGenerator: FingerprintFactoryContract? = null
        private var eventTracker: EventTrackerContract? = null
        private var coroutineContextProvider: BaseCoroutineContext? = null
        private var preferences: SharedPreferences? = null
        private var rootCheckerNative: RootCheckerNativeContract? = null
        private var rootChecker: RootCheckerContract? = null
        private var sessionGenerator: SessionFactoryContract? = null
        private var endpointClient: EndpointService? = null
        private var securityManager: SecurityManagerContract? = null
        private var randomNumbersGenerator: RandomNumbersGeneratorContract? = null

        @JvmStatic
        fun initModule(
            coroutineContextProvider: BaseCoroutineContext,
            eventTracker: EventTrackerContract,
            preferences: SharedPreferences,
            fingerprintGenerator: FingerprintFactoryContract,
            payloadGenerator: PayloadFactoryContract,
            deviceIdWrapper: DeviceIdFacadeContract,
            fingerprintRequest: RequestContract,
            rootCheckerNative: RootCheckerNativeContract,
            rootChecker: RootCheckerContract,
            sessionGenerator: SessionFactoryContract,
            garsatiaRequest: RequestContract,
            endpointClient: EndpointService,
            securityManager: SecurityManagerContract,
            randomNumbersGenerator: RandomNumbersGeneratorContract
        ) {
            this.coroutineContextProvider = coroutineContextProvider
            this.eventTracker = eventTracker
            this.preferences = preferences
            this.fingerprintGenerator = fingerprintGenerator
            this.payloadGenerator = payloadGenerator
            this.deviceIdWrapper = deviceIdWrapper
            this.fingerprintRequest = fingerprintRequest
            this.rootCheckerNative = rootCheckerNative
            this.rootChecker = rootChecker
            this.sessionGenerator = sessionGenerator
            this.garsatiaRequest = garsatiaRequest
            this.endpointClient = endpointClient
            this.securityManager = securityManager
            this.randomNumbersGenerator = randomNumbersGenerator
        }
    }

    /**
     * Has no slot, so initModule cannot replace it; the component builds one LogWrapper and reuses
     * it.
     */
    @Provides
    @Singleton
    fun provideLogWrapper(): LogWrapperContract {
        return LogWrapper()
    }

    @Provides
    @Singleton
    fun providesContextCoroutineProvider(): BaseCoroutineContext {
        return coroutineContextProvider ?: CoroutineContextProvider()
    }

    @Provides
    @Singleton
    fun providesRandomNumbersGenerator(): RandomNumbersGeneratorContract {
        return randomNumbersGenerator ?: RandomNumbersGenerator()
    }

    /**
     * Takes the unscoped garsatia request binding, so the tracker keeps the single request object
     * created when the tracker itself was built.
     */
    @Provides
    @Singleton
    fun provideEventTracker(
        apiKey: String,
        customerId: String? = null,
        app: Application,
        deviceIdWrapper: DeviceIdFacadeContract,
        @Named("garsatia request") garsatiaRequest: RequestContract
    ): EventTrackerContract {
        return eventTracker ?: EventTracker(apiKey, customerId, app, deviceIdWrapper, garsatiaRequest)
    }

    @Provides
    @Singleton
    fun provideEncryptedSharedPreferences(context: Application): SharedPreferences {
        // The master key uses the default alias with the AES256_GCM scheme. Key names use
        // AES256_SIV, which is deterministic, so a given name always encrypts to the same stored
        // name and can be looked up. Values use AES256_GCM. A slot from initModule skips all key
        // creation.
        return preferences ?: EncryptedSharedPreferences.create(
            context,
            "my_secret_shared_pref_data",
            MasterKey.Builder(
                context,
                MasterKey.DEFAULT_MASTER_KEY_ALIAS,
            )
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    @Provides
    @Singleton
    fun provideRootCheckerNative(): RootCheckerNativeContract {
        return rootCheckerNative ?: RootCheckerNative()
    }

    /**
     * The native checker arrives as a dagger.Lazy, so it is created only when RootChecker first
     * calls get(), and the same instance is reused after that because its binding is scoped.
     */
    @Provides
    @Singleton
    fun provideRootChecker(
        appProvider: Application,
        rootCheckerNative: Lazy<RootCheckerNativeContract>
    ): RootCheckerContract {
        return rootChecker ?: RootChecker(appProvider, rootCheckerNative)
    }

    /**
     * The preferences here are the encrypted store from above unless initModule replaced them.
     */
    @Provides
    @Singleton
    fun provideSecurityManager(
        rootChecker: RootCheckerContract,
        preferences: SharedPreferences
    ): SecurityManagerContract {
        return securityManager ?: SecurityManager(rootChecker, preferences)
    }

    /**
     * Has no slot either, so LocationManager is always built from the Application.
     */
    @Provides
    @Singleton
    fun provideLocationManager(app: Application): LocationsContract {
        return LocationManager(app)
    }

    /**
     * The default generator draws on four other bindings, so it is built only after the tracker,
     * security manager, device-id facade and location manager exist.
     */
    @Provides
    @Singleton
    fun provideFingerprintGenerator(
        app: Application,
        eventTracker: EventTrackerContract,
        securityManager: SecurityManagerContract,
        deviceIdWrapper: DeviceIdFacadeContract,
        locationManager: LocationsContract
    ): FingerprintFactoryContract {
        return fingerprintGenerator ?: FingerprintGenerator(
            app,
            eventTracker,
            securityManager,
            deviceIdWrapper,
            locationManager
        )
    }

    @Provides
    @Singleton
    fun provideSessionGenerator(
        randomNumbersGenerator: RandomNumbersGeneratorContract
    ): SessionFactoryContract {
        // The random numbers generator passed in is the scoped one, so the session generator and
        // any other user share a single instance.
        return sessionGenerator ?: SessionGenerator(randomNumbersGenerator)
    }

    @Provides
    @Singleton
    fun providePayloadGenerator(sessionGenerator: SessionFactoryContract): PayloadFactoryContract {
        return payloadGenerator ?: PayloadGenerator(sessionGenerator)
    }

    @Provides
    @Singleton
    fun provideDeviceIdWrapper(db: AppDatabase): DeviceIdFacadeContract {
        return deviceIdWrapper ?: DeviceIdFacade(db)
    }

    /**
     * There is no scope here, so each injection point gets a new GarsatiaRequest. Once the slot is
     * set, every injection point shares that one object.
     */
    @Provides
    @Named("garsatia request")
    fun provideGarsatiaRequest(
        app: Application,
        apiKey: String?,
        deviceIdWrapper: DeviceIdFacadeContract,
        endpointService: EndpointService
    ): RequestContract {
        return garsatiaRequest ?: GarsatiaRequest(app, apiKey, deviceIdWrapper, endpointService)
    }

    /**
     * This constructor takes deviceIdWrapper before apiKey, the reverse of GarsatiaRequest. It is
     * unscoped in the same way as the binding above.
     */
    @Provides
    @Named("garsatia fingerprint request")
    fun provideGarsatiaFingerprintRequest(
        app: Application,
        apiKey: String?,
        deviceIdWrapper: DeviceIdFacadeContract,
        endpointService: EndpointService
    ): RequestContract {
        // Once fingerprintRequest is set through initModule, every injection of this name returns
        // that same object.
        return fingerprintRequest
            ?: GarsatiaFingerprintRequest(app, deviceIdWrapper, apiKey, endpointService)
    }

    @Provides
    @Singleton
    fun provideEndpointClient(retrofitClient: RetrofitContract): EndpointService {
        return endpointClient ?: EndpointClient(retrofitClient)
    }
}
