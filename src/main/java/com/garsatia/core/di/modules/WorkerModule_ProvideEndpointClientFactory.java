/*
 * Supplies the EndpointService by taking a RetrofitContract from its provider and passing it to
 * WorkerModule.provideEndpointClient, which wraps it in an EndpointClient. The Retrofit provider
 * is read on each get(), so the Retrofit and everything under it exist before the endpoint client
 * is made.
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
public final class WorkerModule_ProvideEndpointClientFactory implements Factory<EndpointService> {
  private final WorkerModule module;

  private final Provider<RetrofitContract> retrofitClientProvider;

  public WorkerModule_ProvideEndpointClientFactory(WorkerModule module, Provider<RetrofitContract> retrofitClientProvider) {
    this.module = module;
    this.retrofitClientProvider = retrofitClientProvider;
  }

  @Override
  public EndpointService get() {
    return provideEndpointClient(module, retrofitClientProvider.get());
  }

  public static WorkerModule_ProvideEndpointClientFactory create(WorkerModule module, Provider<RetrofitContract> retrofitClientProvider) {
    return new WorkerModule_ProvideEndpointClientFactory(module, retrofitClientProvider);
  }

  public static EndpointService provideEndpointClient(WorkerModule instance, RetrofitContract retrofitClient) {
    // A null from the module throws instead of being injected into the worker.
    return Preconditions.checkNotNullFromProvides(instance.provideEndpointClient(retrofitClient));
  }
}
