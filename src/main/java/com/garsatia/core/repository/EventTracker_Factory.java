/*
 * Supplies EventTracker objects through Dagger's Factory interface from five providers that live
 * as long as the factory. create wraps the providers in a factory. get() asks each provider for a
 * value and hands the values to newInstance, which calls the EventTracker constructor directly. No
 * instance is kept here, so any sharing depends on what the providers return.
 */
package com.garsatia.core.repository;

import android.content.Context;

import com.garsatia.core.util.deviceid.DeviceIdFacadeContract;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EventTracker_Factory implements Factory<EventTracker> {
  // Two providers have the type String, so only their order in the constructor and in get() keeps
  // the API key and the customer id from being swapped.
  private final Provider<String> apiKeyProvider;

  private final Provider<String> customerIdProvider;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceIdFacadeContract> deviceIdWrapperProvider;

  private final Provider<RequestContract> garsatiaRequestProvider;

  public EventTracker_Factory(Provider<String> apiKeyProvider,
      Provider<String> customerIdProvider, Provider<Context> contextProvider,
      Provider<DeviceIdFacadeContract> deviceIdWrapperProvider,
      Provider<RequestContract> garsatiaRequestProvider) {
    this.apiKeyProvider = apiKeyProvider;
    this.customerIdProvider = customerIdProvider;
    this.contextProvider = contextProvider;
    this.deviceIdWrapperProvider = deviceIdWrapperProvider;
    this.garsatiaRequestProvider = garsatiaRequestProvider;
  }

  @Override
  public EventTracker get() {
    return newInstance(apiKeyProvider.get(), customerIdProvider.get(), contextProvider.get(), deviceIdWrapperProvider.get(), garsatiaRequestProvider.get());
  }

  public static EventTracker_Factory create(Provider<String> apiKeyProvider,
      Provider<String> customerIdProvider, Provider<Context> contextProvider,
      Provider<DeviceIdFacadeContract> deviceIdWrapperProvider,
      Provider<RequestContract> garsatiaRequestProvider) {
    return new EventTracker_Factory(apiKeyProvider, customerIdProvider, contextProvider, deviceIdWrapperProvider, garsatiaRequestProvider);
  }

  // Static, so callers that already hold the five values can build an EventTracker without any
  // providers.
  public static EventTracker newInstance(String apiKey, String customerId, Context context,
      DeviceIdFacadeContract deviceIdWrapper, RequestContract garsatiaRequest) {
    return new EventTracker(apiKey, customerId, context, deviceIdWrapper, garsatiaRequest);
  }
}
