/*
 * Supplies the HANDSHAKE_INTERCEPTOR-named interceptor from
 * NetworkModule.providesHandshakeInterceptor, which buildClient adds as a network interceptor.
 * Each get() calls the module method again; one shared instance comes only from the @Singleton
 * scope the component applies.
 */
package com.garsatia.core.di.modules;

import okhttp3.Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;


@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvidesHandshakeInterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  public NetworkModule_ProvidesHandshakeInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return providesHandshakeInterceptor(module);
  }

  public static NetworkModule_ProvidesHandshakeInterceptorFactory create(NetworkModule module) {
    return new NetworkModule_ProvidesHandshakeInterceptorFactory(module);
  }

  public static Interceptor providesHandshakeInterceptor(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesHandshakeInterceptor());
  }
}
