/*
 * Builds the SDK's object graph from an Application and an API key, then fills the fields of a
 * GarsatiaSDK instance from it. create checks both arguments and builds a CoreComponentImpl with
 * fresh CoreModule, NetworkModule and DatabaseModule instances. initialize wires one Provider per
 * dependency, and each one is handed the providers it depends on. Objects are built on the first
 * get(), and all but the two request builders are then cached for the life of that component.
 * inject and the two getters read from these same providers, so they share the cached objects.
 */
package com.garsatia.core.di.components;

import android.app.Application;
import android.content.SharedPreferences;

import com.garsatia.core.GarsatiaSDK;
import com.garsatia.core.GarsatiaSDK_MembersInjector;
import com.garsatia.core.di.modules.CoreModule;
import com.garsatia.core.di.modules.CoreModule_ProvideDeviceIdWrapperFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideEncryptedSharedPreferencesFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideEndpointClientFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideEventTrackerFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideFingerprintGeneratorFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideLocationManagerFactory;
import com.garsatia.core.di.modules.CoreModule_ProvidePayloadGeneratorFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideGarsatiaFingerprintRequestFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideGarsatiaRequestFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideRootCheckerFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideRootCheckerNativeFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideSecurityManagerFactory;
import com.garsatia.core.di.modules.CoreModule_ProvideSessionGeneratorFactory;
import com.garsatia.core.di.modules.CoreModule_ProvidesContextCoroutineProviderFactory;
import com.garsatia.core.di.modules.CoreModule_ProvidesRandomNumbersGeneratorFactory;
import com.garsatia.core.di.modules.DatabaseModule;
import com.garsatia.core.di.modules.DatabaseModule_ProvideRoomDatabaseFactory;
import com.garsatia.core.di.modules.NetworkModule;
import com.garsatia.core.di.modules.NetworkModule_ProvidesHandshakeInterceptorFactory;
import com.garsatia.core.di.modules.NetworkModule_ProvidesHeaderInterceptorFactory;
import com.garsatia.core.di.modules.NetworkModule_ProvidesKotlinOkHttpCacheFactory;
import com.garsatia.core.di.modules.NetworkModule_ProvidesKotlinOkHttpClientFactory;
import com.garsatia.core.di.modules.NetworkModule_ProvidesKotlinRetrofitFactory;
import com.garsatia.core.location.LocationsContract;
import com.garsatia.core.repository.EventTrackerContract;
import com.garsatia.core.repository.RequestContract;
import com.garsatia.core.repository.db.AppDatabase;
import com.garsatia.core.repository.remote.EndpointService;
import com.garsatia.core.util.coroutines.BaseCoroutineContext;
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract;
import com.garsatia.core.util.fingerprint.FingerprintFactoryContract;
import com.garsatia.core.util.payload.PayloadFactoryContract;
import com.garsatia.core.util.retrofit.RetrofitContract;
import com.garsatia.core.util.rng.RandomNumbersGeneratorContract;
import com.garsatia.core.util.security.RootCheckerNativeContract;
import com.garsatia.core.util.security.SecurityManagerContract;
import com.garsatia.core.util.session.SessionFactoryContract;
import com.garsatia.threeDS2.main.common.utils.root.RootCheckerContract;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The private constructor blocks instantiation, so factory() is the only way to obtain a component
 * from this class.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerCoreComponent {
  private DaggerCoreComponent() {
  }

  // Returns a new Factory on each call. Every create builds a separate component whose cached
  // database, HTTP stack and other objects are not shared with any other component.
  public static CoreComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements CoreComponent.Factory {
    @Override
    public CoreComponent create(Application applicationParam, String apiKeyParam) {
      // Preconditions.checkNotNull throws NullPointerException, so a null application or key fails
      // here rather than later inside a provider.
      Preconditions.checkNotNull(applicationParam);
      Preconditions.checkNotNull(apiKeyParam);
      return new CoreComponentImpl(new CoreModule(), new NetworkModule(), new DatabaseModule(), applicationParam, apiKeyParam);
    }
  }

  // Keeps the application, key and CoreModule as plain fields as well as behind providers, because
  // namedRequestContract calls the module's factory method directly instead of going through a
  // Provider field.
  private static final class CoreComponentImpl implements CoreComponent {
    private final Application application;

    private final CoreModule coreModule;

    private final String apiKey;

    private final CoreComponentImpl coreComponentImpl = this;

    private Provider<Application> applicationProvider;

    private Provider<String> apiKeyProvider;

    private Provider<DeviceIdFacadeContract> provideDeviceIdWrapperProvider;

    private Provider<AppDatabase> provideRoomDatabaseProvider;

    private Provider<BaseCoroutineContext> providesContextCoroutineProvider;

    private Provider<Interceptor> providesHeaderInterceptorProvider;

    private Provider<Interceptor> providesHandshakeInterceptorProvider;

    private Provider<Cache> providesKotlinOkHttpCacheProvider;

    private Provider<OkHttpClient> providesKotlinOkHttpClientProvider;

    private Provider<RetrofitContract> providesKotlinRetrofitProvider;

    private Provider<EndpointService> provideEndpointClientProvider;

    /**
     * Unlike the neighbouring provider fields, this one is not wrapped in DoubleCheck, so each
     * get() builds a new RequestContract.
     */
    private Provider<RequestContract> provideGarsatiaRequestProvider;

    private Provider<EventTrackerContract> provideEventTrackerProvider;

    private Provider<RootCheckerNativeContract> provideRootCheckerNativeProvider;

    private Provider<RootCheckerContract> provideRootCheckerProvider;

    private Provider<SharedPreferences> provideEncryptedSharedPreferencesProvider;

    private Provider<SecurityManagerContract> provideSecurityManagerProvider;

    private Provider<LocationsContract> provideLocationManagerProvider;

    private Provider<FingerprintFactoryContract> provideFingerprintGeneratorProvider;

    private Provider<RandomNumbersGeneratorContract> providesRandomNumbersGeneratorProvider;

    private Provider<SessionFactoryContract> provideSessionGeneratorProvider;

    private Provider<PayloadFactoryContract> providePayloadGeneratorProvider;

    private CoreComponentImpl(CoreModule coreModuleParam, NetworkModule networkModuleParam,
        DatabaseModule databaseModuleParam, Application applicationParam, String apiKeyParam) {
      this.coreModule = coreModuleParam;
      this.application = applicationParam;
      this.apiKey = apiKeyParam;
      // Only the providers are set up here; no database, client or other object exists until
      // something calls get().
      initialize(coreModuleParam, networkModuleParam, databaseModuleParam, applicationParam, apiKeyParam);
    }

    /**
     * Builds a new fingerprint RequestContract on every call from the stored module, application
     * and key, plus the cached device-id wrapper and endpoint service. Nothing keeps the result,
     * so each injection gets its own instance.
     */
    private RequestContract namedRequestContract() {
      return CoreModule_ProvideGarsatiaFingerprintRequestFactory.provideGarsatiaFingerprintRequest(coreModule, application, apiKey, provideDeviceIdWrapperProvider.get(), provideEndpointClientProvider.get());
    }

    private void initialize(final CoreModule coreModuleParam, final NetworkModule networkModuleParam,
        final DatabaseModule databaseModuleParam, final Application applicationParam,
        final String apiKeyParam) {
      // Order matters because each factory captures the Provider fields passed to it at that
      // moment. A provider must be assigned before any line that hands it on; moving the Room
      // database line below the device-id line, for example, would pass null in place of the
      // database provider.
      this.providesContextCoroutineProvider = DoubleCheck.provider(CoreModule_ProvidesContextCoroutineProviderFactory.create(coreModuleParam));
      // InstanceFactory wraps the values already passed to create, so get() returns those same key
      // and application objects.
      this.apiKeyProvider = InstanceFactory.create(apiKeyParam);
      this.applicationProvider = InstanceFactory.create(applicationParam);
      this.provideRoomDatabaseProvider = DoubleCheck.provider(DatabaseModule_ProvideRoomDatabaseFactory.create(databaseModuleParam, applicationProvider));
      this.provideDeviceIdWrapperProvider = DoubleCheck.provider(CoreModule_ProvideDeviceIdWrapperFactory.create(coreModuleParam, provideRoomDatabaseProvider));
      this.providesKotlinOkHttpCacheProvider = DoubleCheck.provider(NetworkModule_ProvidesKotlinOkHttpCacheFactory.create(networkModuleParam, applicationProvider));
      this.providesHeaderInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvidesHeaderInterceptorFactory.create(networkModuleParam));
      this.providesHandshakeInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvidesHandshakeInterceptorFactory.create(networkModuleParam));
      // The client depends on the cache and both interceptors, all cached, so every Retrofit
      // instance and endpoint service from this component shares one OkHttpClient.
      this.providesKotlinOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvidesKotlinOkHttpClientFactory.create(networkModuleParam, applicationProvider, providesKotlinOkHttpCacheProvider, providesHeaderInterceptorProvider, providesHandshakeInterceptorProvider));
      this.providesKotlinRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvidesKotlinRetrofitFactory.create(networkModuleParam, providesKotlinOkHttpClientProvider, apiKeyProvider));
      this.provideEndpointClientProvider = DoubleCheck.provider(CoreModule_ProvideEndpointClientFactory.create(coreModuleParam, providesKotlinRetrofitProvider));
      this.provideGarsatiaRequestProvider = CoreModule_ProvideGarsatiaRequestFactory.create(coreModuleParam, applicationProvider, apiKeyProvider, provideDeviceIdWrapperProvider, provideEndpointClientProvider);
      // The event tracker receives a null String as its third argument. Because the tracker is
      // cached, it keeps the single RequestContract it draws from the uncached request provider
      // when it is first built.
      this.provideEventTrackerProvider = DoubleCheck.provider(CoreModule_ProvideEventTrackerFactory.create(coreModuleParam, apiKeyProvider, InstanceFactory.<String>createNullable(null), applicationProvider, provideDeviceIdWrapperProvider, provideGarsatiaRequestProvider));
      this.provideRootCheckerNativeProvider = DoubleCheck.provider(CoreModule_ProvideRootCheckerNativeFactory.create(coreModuleParam));
      this.provideRootCheckerProvider = DoubleCheck.provider(CoreModule_ProvideRootCheckerFactory.create(coreModuleParam, applicationProvider, provideRootCheckerNativeProvider));
      this.provideEncryptedSharedPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideEncryptedSharedPreferencesFactory.create(coreModuleParam, applicationProvider));
      // The security manager pulls in the root checker, which in turn depends on the native root
      // checker, plus the encrypted shared preferences; all of these are built on its first get().
      this.provideSecurityManagerProvider = DoubleCheck.provider(CoreModule_ProvideSecurityManagerFactory.create(coreModuleParam, provideRootCheckerProvider, provideEncryptedSharedPreferencesProvider));
      this.provideLocationManagerProvider = DoubleCheck.provider(CoreModule_ProvideLocationManagerFactory.create(coreModuleParam, applicationProvider));
      // The fingerprint generator depends on the event tracker, security manager, device-id
      // wrapper and location manager. Its first get() therefore builds most of the graph,
      // including the database through the device-id wrapper and the HTTP stack through the event
      // tracker.
      this.provideFingerprintGeneratorProvider = DoubleCheck.provider(CoreModule_ProvideFingerprintGeneratorFactory.create(coreModuleParam, applicationProvider, provideEventTrackerProvider, provideSecurityManagerProvider, provideDeviceIdWrapperProvider, provideLocationManagerProvider));
      this.providesRandomNumbersGeneratorProvider = DoubleCheck.provider(CoreModule_ProvidesRandomNumbersGeneratorFactory.create(coreModuleParam));
      // Session and payload generators chain off the cached random-number generator, so the
      // generator injected into GarsatiaSDK and the one inside its session generator are the same
      // object.
      this.provideSessionGeneratorProvider = DoubleCheck.provider(CoreModule_ProvideSessionGeneratorFactory.create(coreModuleParam, providesRandomNumbersGeneratorProvider));
      this.providePayloadGeneratorProvider = DoubleCheck.provider(CoreModule_ProvidePayloadGeneratorFactory.create(coreModuleParam, provideSessionGeneratorProvider));
    }

    @Override
    public void inject(GarsatiaSDK garsatiaSDK) {
      // Only fills fields; the returned instance is dropped because the caller already holds it.
      injectGarsatiaSDK(garsatiaSDK);
    }

    @Override
    public EndpointService getEndpointService() {
      // Returns the same cached endpoint service that the request builders and the event tracker
      // receive.
      return provideEndpointClientProvider.get();
    }

    @Override
    public BaseCoroutineContext getCoroutineContextProvider() {
      return providesContextCoroutineProvider.get();
    }

    /**
     * The get() calls run in this order, so the first injection is where the database, HTTP stack
     * and other cached objects are actually created. A second GarsatiaSDK injected by the same
     * component gets the same objects, except the fingerprint request, which is new each time.
     */
    private GarsatiaSDK injectGarsatiaSDK(GarsatiaSDK instance) {
      GarsatiaSDK_MembersInjector.injectCoroutineContextProvider(instance, providesContextCoroutineProvider.get());
      GarsatiaSDK_MembersInjector.injectEventTracker(instance, provideEventTrackerProvider.get());
      GarsatiaSDK_MembersInjector.injectFingerprintGenerator(instance, provideFingerprintGeneratorProvider.get());
      GarsatiaSDK_MembersInjector.injectPayloadGenerator(instance, providePayloadGeneratorProvider.get());
      GarsatiaSDK_MembersInjector.injectDeviceIdWrapper(instance, provideDeviceIdWrapperProvider.get());
      GarsatiaSDK_MembersInjector.injectRandomNumbersGenerator(instance, providesRandomNumbersGeneratorProvider.get());
      // Unlike the six fields above, this one is not read from a Provider field; it calls
      // namedRequestContract, which builds a new object each time.
      GarsatiaSDK_MembersInjector.injectFingerprintRequest(instance, namedRequestContract());
      return instance;
    }
  }
}
