/*
 * Fills in two fields of an existing GarsatiaWorker. injectMembers takes one value from each
 * provider and writes the values straight onto the instance through the two static inject methods.
 * The caller must build the worker first and must run injectMembers before the worker reads its
 * endpoint client or coroutine context.
 */
package com.garsatia.core.repository;

import com.garsatia.core.repository.remote.EndpointService;
import com.garsatia.core.util.coroutines.BaseCoroutineContext;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * GarsatiaWorker gets these two fields assigned after it is built, so they are still unset while
 * its constructor runs; the fields must stay non-private for the direct writes below.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GarsatiaWorker_MembersInjector implements MembersInjector<GarsatiaWorker> {
  private final Provider<EndpointService> endpointClientProvider;

  private final Provider<BaseCoroutineContext> coroutineContextProvider;

  public GarsatiaWorker_MembersInjector(Provider<EndpointService> endpointClientProvider,
      Provider<BaseCoroutineContext> coroutineContextProvider) {
    this.endpointClientProvider = endpointClientProvider;
    this.coroutineContextProvider = coroutineContextProvider;
  }

  public static MembersInjector<GarsatiaWorker> create(
      Provider<EndpointService> endpointClientProvider,
      Provider<BaseCoroutineContext> coroutineContextProvider) {
    return new GarsatiaWorker_MembersInjector(endpointClientProvider, coroutineContextProvider);
  }

  @Override
  public void injectMembers(GarsatiaWorker instance) {
    // Sets the endpoint client before the coroutine context. Each call writes both fields again
    // with fresh provider values, so injecting twice overwrites the first values.
    injectEndpointClient(instance, endpointClientProvider.get());
    injectCoroutineContextProvider(instance, coroutineContextProvider.get());
  }

  public static void injectEndpointClient(GarsatiaWorker instance,
      EndpointService endpointClient) {
    instance.endpointClient = endpointClient;
  }

  // Writes the field named coroutineContextProvider, which holds a BaseCoroutineContext rather
  // than a Provider.
  public static void injectCoroutineContextProvider(GarsatiaWorker instance,
      BaseCoroutineContext coroutineContextProvider) {
    instance.coroutineContextProvider = coroutineContextProvider;
  }
}
