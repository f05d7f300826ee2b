/*
 * Dagger-style component that wires the SDK's object graph from an Application and an API key,
 * then injects nine dependencies into a GarsatiaSDK. The factory builds four modules and the
 * component. The constructor registers one Provider per dependency in two passes, and each
 * provider receives earlier providers as its inputs. Most providers are memoized with DoubleCheck,
 * so one instance is shared by every consumer in this component; a few are plain factories.
 * initialize pulls each needed provider, which creates the memoized objects on first use.
 */
package app.sdk;

import database.AccountServiceFactory;
import database.ApiServiceFactory;
import database.AppInfoSourceFactory;
import database.DataCollectorFactory;
import database.DeviceInfoSourceFactory;
import database.DispatcherProviderFactory;
import database.EmitterRegistryFactory;
import database.ErrorReporterFactory;
import database.ErrorSenderFactory;
import database.ErrorStoreFactory;
import database.EventStoreFactory;
import database.EventTrackerFactory;
import database.ExceptionHandlerFactory;
import database.HttpClientFactory;
import database.IdGeneratorFactory;
import database.LocationSourceFactory;
import database.NetworkCacheFactory;
import database.NetworkConverterFactory;
import database.NetworkInfoSourceFactory;
import database.NetworkInterceptorFactory;
import database.NetworkModule;
import database.PayloadFactoryFactory;
import database.PermissionCheckerFactory;
import database.PreferencesFactory;
import database.RandomBytesSourceFactory;
import database.SdkModule;
import database.SerializerFactory;
import database.SessionManagerFactory;
import database.SessionStoreFactory;
import database.SettingsFactory;
import database.SettingsModule;
import database.StorageFactory;
import database.StorageModule;
import database.TimeSourceFactory;

import android.app.Application;

import api.AccountService;
import app.payload.PayloadFactory;
import app.crypto.RandomBytesSource;
import collection.DataCollector;
import concurrency.DispatcherProvider;
import inject.SdkMembersInjector;
import permission.PermissionChecker;
import ratelimiter.EmitterRegistry;
import tracking.EventTracker;

import com.garsatia.core.GarsatiaSDK;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import errors.ErrorReporter;
import errors.ExceptionHandler;

public abstract class SdkComponent {

  public static SdkInitializer.SdkInitializerFactory newFactory() {
    return new SdkComponentFactoryImpl();
  }

  private static final class SdkComponentFactoryImpl implements SdkInitializer.SdkInitializerFactory {
    @Override
    public SdkInitializer create(Application application, String str) {
      // A null application or key throws NullPointerException here, before any module or provider
      // exists.
      Preconditions.checkNotNull(application);
      Preconditions.checkNotNull(str);
      return new SdkComponentImpl(new SdkModule(), new NetworkModule(), new StorageModule(), new SettingsModule(), application, str);
    }
  }

  private static final class SdkComponentImpl implements SdkInitializer {
    /**
     * Raw Provider fields filled by the two initialize methods. Values are cast to their real
     * types only where injected, so a type mismatch surfaces there as ClassCastException.
     */
    Provider payloadFactoryProvider;
    Provider applicationProvider;
    Provider apiKeyProvider;
    Provider dataCollectorProvider;
    Provider permissionCheckerProvider;
    Provider deviceInfoProvider;
    Provider networkInfoProvider;
    Provider networkConverterProvider;
    Provider dispatcherProvider;
    Provider httpClientProvider;
    Provider sessionManagerProvider;
    Provider locationSourceProvider;
    Provider eventTrackerProvider;
    Provider errorStoreProvider;
    Provider networkInterceptorProvider;
    Provider appInfoProvider;
    Provider errorReporterProvider;
    Provider timeSourceProvider;
    Provider apiServiceProvider;
    Provider settingsProvider;
    Provider serializerProvider;
    Provider eventStoreProvider;
    Provider sessionStoreProvider;
    Provider accountServiceProvider;
    Provider randomBytesSourceProvider;
    Provider idGeneratorProvider;
    Provider storageProvider;
    Provider errorSenderProvider;
    Provider preferencesProvider;
    Provider emitterRegistryProvider;
    Provider networkCacheProvider;

    private final SdkComponentImpl self = this;
    private final SdkModule sdkModule;
    private final Application application;
    /**
     * Kept here for exceptionHandler, and also inside apiKeyProvider for the factories.
     */
    private final String apiKey;

    SdkComponentImpl(SdkModule sdkModule, NetworkModule networkModule, StorageModule storageModule, SettingsModule settingsModule, Application application, String str) {
      this.sdkModule = sdkModule;
      this.application = application;
      this.apiKey = str;
      // initializeProviders must run first. The second pass reads providers such as
      // errorReporterProvider, sessionManagerProvider and dispatcherProvider, which would still be
      // null if the order were swapped.
      initializeProviders(sdkModule, networkModule, storageModule, settingsModule, application, str);
      initializeRemainingProviders(sdkModule, networkModule, storageModule, settingsModule, application, str);
    }

    private void initializeRemainingProviders(SdkModule sdkModule, NetworkModule networkModule, StorageModule storageModule, SettingsModule settingsModule, Application application, String str) {
      // Assigned before dataCollectorProvider because the data collector takes it as its last
      // input.
      this.deviceInfoProvider = DoubleCheck.provider(DeviceInfoSourceFactory.create(sdkModule, this.applicationProvider));
      // Combines nine providers, eight of them set in the first pass, so this line depends on that
      // pass having completed.
      this.dataCollectorProvider = DoubleCheck.provider(DataCollectorFactory.create(sdkModule, this.applicationProvider, this.errorReporterProvider, this.sessionManagerProvider, this.eventTrackerProvider, this.permissionCheckerProvider, this.networkInfoProvider, this.locationSourceProvider, this.appInfoProvider, this.deviceInfoProvider));
      // Chain: random bytes, then id generator, then payload factory. GarsatiaSDK later receives
      // the same memoized RandomBytesSource that backs the id generator's provider.
      this.randomBytesSourceProvider = DoubleCheck.provider(RandomBytesSourceFactory.create(sdkModule));
      this.idGeneratorProvider = DoubleCheck.provider(IdGeneratorFactory.create(sdkModule, this.randomBytesSourceProvider));
      this.payloadFactoryProvider = DoubleCheck.provider(PayloadFactoryFactory.create(sdkModule, this.idGeneratorProvider));
      // Gets the dispatcher provider from the first pass, so the registry and GarsatiaSDK share
      // one memoized dispatcher provider.
      this.emitterRegistryProvider = DoubleCheck.provider(EmitterRegistryFactory.create(sdkModule, this.dispatcherProvider));
    }

    ExceptionHandler exceptionHandler() {
      // Not memoized: each call builds a new handler, though the AccountService it receives is the
      // shared memoized one.
      return ExceptionHandlerFactory.provideExceptionHandler(this.sdkModule, this.application, this.apiKey, (AccountService) this.accountServiceProvider.get());
    }

    private void initializeProviders(SdkModule sdkModule, NetworkModule networkModule, StorageModule storageModule, SettingsModule settingsModule, Application application, String str) {
      // DoubleCheck makes get() create the object once, thread-safely, and return that same
      // instance afterwards.
      this.dispatcherProvider = DoubleCheck.provider(DispatcherProviderFactory.create(sdkModule));
      // InstanceFactory returns the given value; every Application-based provider depends on it.
      this.applicationProvider = InstanceFactory.create(application);
      this.apiKeyProvider = InstanceFactory.create(str);
      // Cache, interceptor and converter come first because the HTTP client takes all three. The
      // API service then takes the client plus the key.
      this.networkCacheProvider = DoubleCheck.provider(NetworkCacheFactory.create(networkModule, this.applicationProvider));
      this.networkInterceptorProvider = DoubleCheck.provider(NetworkInterceptorFactory.create(networkModule));
      this.networkConverterProvider = DoubleCheck.provider(NetworkConverterFactory.create(networkModule));
      this.httpClientProvider = DoubleCheck.provider(HttpClientFactory.create(networkModule, this.applicationProvider, this.networkCacheProvider, this.networkInterceptorProvider, this.networkConverterProvider));
      this.apiServiceProvider = DoubleCheck.provider(ApiServiceFactory.create(networkModule, this.httpClientProvider, this.apiKeyProvider));
      // Built on the API service, and shared by the error sender, the error store and the
      // exception handler.
      this.accountServiceProvider = DoubleCheck.provider(AccountServiceFactory.create(sdkModule, this.apiServiceProvider));

      // The error sender and store are not wrapped in DoubleCheck, so each get() on them goes back
      // to the factory.
      this.errorSenderProvider = ErrorSenderFactory.create(sdkModule, this.applicationProvider, this.apiKeyProvider, this.accountServiceProvider);
      this.errorStoreProvider = ErrorStoreFactory.create(sdkModule, this.applicationProvider, this.apiKeyProvider, this.accountServiceProvider);
      this.errorReporterProvider = DoubleCheck.provider(ErrorReporterFactory.create(sdkModule, this.apiKeyProvider, this.applicationProvider, this.errorSenderProvider, this.errorStoreProvider));
      // The session store needs the time source, and the manager needs the store and preferences,
      // hence this order.
      this.timeSourceProvider = DoubleCheck.provider(TimeSourceFactory.create(sdkModule));
      this.sessionStoreProvider = DoubleCheck.provider(SessionStoreFactory.create(sdkModule, this.applicationProvider, this.timeSourceProvider));
      this.preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(sdkModule, this.applicationProvider));
      this.sessionManagerProvider = DoubleCheck.provider(SessionManagerFactory.create(sdkModule, this.sessionStoreProvider, this.preferencesProvider));

      // Storage and settings are also unmemoized. Both feed the event store, and storage also
      // feeds the event tracker.
      this.storageProvider = StorageFactory.create(storageModule, this.applicationProvider);
      this.settingsProvider = SettingsFactory.create(settingsModule, this.applicationProvider);
      this.serializerProvider = DoubleCheck.provider(SerializerFactory.create(sdkModule));

      // Must precede the tracker, which receives it along with storage, the error reporter and
      // preferences.
      this.eventStoreProvider = DoubleCheck.provider(EventStoreFactory.create(sdkModule, this.storageProvider, this.settingsProvider, this.serializerProvider, this.preferencesProvider, this.errorReporterProvider));

      this.eventTrackerProvider = DoubleCheck.provider(EventTrackerFactory.create(sdkModule, this.storageProvider, this.errorReporterProvider, this.eventStoreProvider, this.preferencesProvider));
      // The permission checker comes before the location source, which depends on it.
      this.permissionCheckerProvider = DoubleCheck.provider(PermissionCheckerFactory.create(sdkModule));
      this.networkInfoProvider = DoubleCheck.provider(NetworkInfoSourceFactory.create(sdkModule, this.applicationProvider));
      this.locationSourceProvider = DoubleCheck.provider(LocationSourceFactory.create(sdkModule, this.applicationProvider, this.permissionCheckerProvider));
      this.appInfoProvider = DoubleCheck.provider(AppInfoSourceFactory.create(sdkModule, this.applicationProvider));
    }

    private GarsatiaSDK injectSdk(GarsatiaSDK garsatiaSDK) {
      // Each get() may trigger creation of that object and its dependencies, so a factory failure
      // surfaces during this method.
      SdkMembersInjector.injectDispatcherProvider(garsatiaSDK, (DispatcherProvider) this.dispatcherProvider.get());
      SdkMembersInjector.injectDataCollector(garsatiaSDK, (DataCollector) this.dataCollectorProvider.get());
      SdkMembersInjector.injectPayloadFactory(garsatiaSDK, (PayloadFactory) this.payloadFactoryProvider.get());
      SdkMembersInjector.injectEventTracker(garsatiaSDK, (EventTracker) this.eventTrackerProvider.get());
      SdkMembersInjector.injectRandomBytesSource(garsatiaSDK, (RandomBytesSource) this.randomBytesSourceProvider.get());
      SdkMembersInjector.injectPermissionChecker(garsatiaSDK, (PermissionChecker) this.permissionCheckerProvider.get());
      SdkMembersInjector.injectEmitterRegistry(garsatiaSDK, (EmitterRegistry) this.emitterRegistryProvider.get());
      // Unlike the other members, the exception handler is freshly built for this injection.
      SdkMembersInjector.injectExceptionHandler(garsatiaSDK, exceptionHandler());
      SdkMembersInjector.injectErrorReporter(garsatiaSDK, (ErrorReporter) this.errorReporterProvider.get());
      return garsatiaSDK;
    }

    @Override
    public void initialize(GarsatiaSDK garsatiaSDK) {
      // Calling it again reinjects the same memoized objects but a new exception handler.
      injectSdk(garsatiaSDK);
    }
  }
}
