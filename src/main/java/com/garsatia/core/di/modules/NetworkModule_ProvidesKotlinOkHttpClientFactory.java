/*
 * Supplies the cached OkHttpClient by pulling four inputs from their providers and passing them to
 * NetworkModule.providesKotlinOkHttpClient. The inputs are the Application, the Cache and the two
 * named interceptors. The two interceptor providers share a type, so the component must hand them
 * in the right order: header first, handshake second.
 */
package com.garsatia.core.di.modules;

import android.app.Application;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvidesKotlinOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Application> appProvider;

  private final Provider<Cache> cacheProvider;

  // Swapping these two providers would still compile, since both yield Interceptor. It would put
  // the handshake interceptor at application level and the header one at network level.
  private final Provider<Interceptor> headerInterceptorProvider;

  private final Provider<Interceptor> handshakeInterceptorProvider;

  public NetworkModule_ProvidesKotlinOkHttpClientFactory(NetworkModule module, Provider<Application> appProvider, Provider<Cache> cacheProvider, Provider<Interceptor> headerInterceptorProvider, Provider<Interceptor> handshakeInterceptorProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.cacheProvider = cacheProvider;
    this.headerInterceptorProvider = headerInterceptorProvider;
    this.handshakeInterceptorProvider = handshakeInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // All four providers are read on each get(), left to right, before the module method runs.
    return providesKotlinOkHttpClient(module, appProvider.get(), cacheProvider.get(), headerInterceptorProvider.get(), handshakeInterceptorProvider.get());
  }

  public static NetworkModule_ProvidesKotlinOkHttpClientFactory create(NetworkModule module, Provider<Application> appProvider, Provider<Cache> cacheProvider, Provider<Interceptor> headerInterceptorProvider, Provider<Interceptor> handshakeInterceptorProvider) {
    return new NetworkModule_ProvidesKotlinOkHttpClientFactory(module, appProvider, cacheProvider, headerInterceptorProvider, handshakeInterceptorProvider);
  }

  public static OkHttpClient providesKotlinOkHttpClient(NetworkModule instance, Application app, Cache cache, Interceptor headerInterceptor, Interceptor handshakeInterceptor) {
    return Preconditions.checkNotNullFromProvides(instance.providesKotlinOkHttpClient(app, cache, headerInterceptor, handshakeInterceptor));
  }
}
