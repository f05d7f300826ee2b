/*
 * Supplies the uncached worker OkHttpClient by reading the header and handshake interceptors from
 * their providers and passing them to WorkerModule.providesKotlinOkHttpClient. Both providers are
 * typed Interceptor, so only the argument order separates them: header first, handshake second.
 * Each get() reads both before calling the module.
 */
package com.garsatia.core.di.modules;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkerModule_ProvidesKotlinOkHttpClientFactory implements Factory<OkHttpClient> {
  private final WorkerModule module;

  // This must be wired to the HEADER_INTERCEPTOR binding, since it becomes the application
  // interceptor in buildClient.
  private final Provider<Interceptor> headerInterceptorProvider;

  // This is wired to the HANDSHAKE_INTERCEPTOR binding, which buildClient adds as a network
  // interceptor.
  private final Provider<Interceptor> handshakeInterceptorProvider;

  public WorkerModule_ProvidesKotlinOkHttpClientFactory(WorkerModule module, Provider<Interceptor> headerInterceptorProvider, Provider<Interceptor> handshakeInterceptorProvider) {
    this.module = module;
    this.headerInterceptorProvider = headerInterceptorProvider;
    this.handshakeInterceptorProvider = handshakeInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return providesKotlinOkHttpClient(module, headerInterceptorProvider.get(), handshakeInterceptorProvider.get());
  }

  public static WorkerModule_ProvidesKotlinOkHttpClientFactory create(WorkerModule module, Provider<Interceptor> headerInterceptorProvider, Provider<Interceptor> handshakeInterceptorProvider) {
    return new WorkerModule_ProvidesKotlinOkHttpClientFactory(module, headerInterceptorProvider, handshakeInterceptorProvider);
  }

  public static OkHttpClient providesKotlinOkHttpClient(WorkerModule instance, Interceptor headerInterceptor, Interceptor handshakeInterceptor) {
    return Preconditions.checkNotNullFromProvides(instance.providesKotlinOkHttpClient(headerInterceptor, handshakeInterceptor));
  }
}
