/*
 * A Dagger Factory for the RequestContract that CoreModule.provideGarsatiaRequest builds from the
 * Application, an API key, a DeviceIdFacadeContract and an EndpointService. The same four inputs
 * feed provideGarsatiaFingerprintRequest in the neighbouring factory. RequestContract is also the
 * type the event-tracker factory takes as garsatiaRequest.
 */
package com.garsatia.core.di.modules;

import android.app.Application;
import com.garsatia.core.repository.RequestContract;
import com.garsatia.core.repository.remote.EndpointService;
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideGarsatiaRequestFactory implements Factory<RequestContract> {
  private final CoreModule module;

  private final Provider<Application> appProvider;

  // The API key is resolved on each get(), so the value passed is whatever the String binding
  // gives at call time.
  private final Provider<String> apiKeyProvider;

  private final Provider<DeviceIdFacadeContract> deviceIdWrapperProvider;

  private final Provider<EndpointService> endpointServiceProvider;

  public CoreModule_ProvideGarsatiaRequestFactory(CoreModule module, Provider<Application> appProvider, Provider<String> apiKeyProvider, Provider<DeviceIdFacadeContract> deviceIdWrapperProvider, Provider<EndpointService> endpointServiceProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.apiKeyProvider = apiKeyProvider;
    this.deviceIdWrapperProvider = deviceIdWrapperProvider;
    this.endpointServiceProvider = endpointServiceProvider;
  }

  @Override
  public RequestContract get() {
    // The get() calls follow the module's parameter list, and every call resolves all four
    // dependencies again.
    return provideGarsatiaRequest(module, appProvider.get(), apiKeyProvider.get(), deviceIdWrapperProvider.get(), endpointServiceProvider.get());
  }

  public static CoreModule_ProvideGarsatiaRequestFactory create(CoreModule module, Provider<Application> appProvider, Provider<String> apiKeyProvider, Provider<DeviceIdFacadeContract> deviceIdWrapperProvider, Provider<EndpointService> endpointServiceProvider) {
    return new CoreModule_ProvideGarsatiaRequestFactory(module, appProvider, apiKeyProvider, deviceIdWrapperProvider, endpointServiceProvider);
  }

  // Throws a NullPointerException if provideGarsatiaRequest returns null.
  public static RequestContract provideGarsatiaRequest(CoreModule instance, Application app, String apiKey, DeviceIdFacadeContract deviceIdWrapper, EndpointService endpointService) {
    return Preconditions.checkNotNullFromProvides(instance.provideGarsatiaRequest(app, apiKey, deviceIdWrapper, endpointService));
  }
}
