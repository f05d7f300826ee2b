/*
 * A Dagger Factory producing the EndpointService. It takes a RetrofitContract from
 * retrofitClientProvider and hands it to CoreModule.provideEndpointClient. Each get() runs the
 * same path: resolve the provider, call the module method, then check for null.
 */
package com.garsatia.core.di.modules;

import com.garsatia.core.repository.remote.EndpointService;
import com.garsatia.core.util.retrofit.RetrofitContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideEndpointClientFactory implements Factory<EndpointService> {
  private final CoreModule module;

  private final Provider<RetrofitContract> retrofitClientProvider;

  public CoreModule_ProvideEndpointClientFactory(CoreModule module, Provider<RetrofitContract> retrofitClientProvider) {
    this.module = module;
    this.retrofitClientProvider = retrofitClientProvider;
  }

  // The provider is resolved here, not in the constructor, so the Retrofit client is not asked for
  // until an EndpointService is requested.
  @Override
  public EndpointService get() {
    return provideEndpointClient(module, retrofitClientProvider.get());
  }

  public static CoreModule_ProvideEndpointClientFactory create(CoreModule module, Provider<RetrofitContract> retrofitClientProvider) {
    return new CoreModule_ProvideEndpointClientFactory(module, retrofitClientProvider);
  }

  // A null from the module is turned into a NullPointerException instead of being injected.
  public static EndpointService provideEndpointClient(CoreModule instance, RetrofitContract retrofitClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideEndpointClient(retrofitClient));
  }
}
