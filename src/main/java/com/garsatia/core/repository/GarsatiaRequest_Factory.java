/*
 * Supplies GarsatiaRequest objects to Dagger from four providers: the context, the API key, the
 * device-id facade and the endpoint service. create builds the factory from the providers, and
 * get() resolves them and delegates to newInstance, which calls the constructor. Callers with the
 * values at hand can pass them to newInstance directly.
 */
package com.garsatia.core.repository;

import android.content.Context;

import com.garsatia.core.repository.remote.EndpointService;
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GarsatiaRequest_Factory implements Factory<GarsatiaRequest> {
  private final Provider<Context> contextProvider;

  // The only String provider here. Its place between the context and device-id providers must
  // match the parameter order of the GarsatiaRequest constructor.
  private final Provider<String> apiKeyProvider;

  private final Provider<DeviceIdFacadeContract> deviceIdWrapperProvider;

  private final Provider<EndpointService> endpointClientProvider;

  public GarsatiaRequest_Factory(Provider<Context> contextProvider,
      Provider<String> apiKeyProvider, Provider<DeviceIdFacadeContract> deviceIdWrapperProvider,
      Provider<EndpointService> endpointClientProvider) {
    this.contextProvider = contextProvider;
    this.apiKeyProvider = apiKeyProvider;
    this.deviceIdWrapperProvider = deviceIdWrapperProvider;
    this.endpointClientProvider = endpointClientProvider;
  }

  // Each call reads the four providers in constructor order and builds a new GarsatiaRequest;
  // nothing is cached here.
  @Override
  public GarsatiaRequest get() {
    return newInstance(contextProvider.get(), apiKeyProvider.get(), deviceIdWrapperProvider.get(), endpointClientProvider.get());
  }

  // The providers are stored without null checks, so a null provider fails only when get() later
  // calls it.
  public static GarsatiaRequest_Factory create(Provider<Context> contextProvider,
      Provider<String> apiKeyProvider, Provider<DeviceIdFacadeContract> deviceIdWrapperProvider,
      Provider<EndpointService> endpointClientProvider) {
    return new GarsatiaRequest_Factory(contextProvider, apiKeyProvider, deviceIdWrapperProvider, endpointClientProvider);
  }

  public static GarsatiaRequest newInstance(Context context, String apiKey,
      DeviceIdFacadeContract deviceIdWrapper, EndpointService endpointClient) {
    return new GarsatiaRequest(context, apiKey, deviceIdWrapper, endpointClient);
  }
}
