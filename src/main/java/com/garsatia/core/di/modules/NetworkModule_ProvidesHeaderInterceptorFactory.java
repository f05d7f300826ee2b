/*
 * Supplies the HEADER_INTERCEPTOR-named interceptor from NetworkModule.providesHeaderInterceptor,
 * which buildClient adds as an application interceptor. Each get() calls the module method again;
 * the @Singleton on that method is what keeps one instance.
 */
package com.garsatia.core.di.modules;

import okhttp3.Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;


@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvidesHeaderInterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  public NetworkModule_ProvidesHeaderInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return providesHeaderInterceptor(module);
  }

  public static NetworkModule_ProvidesHeaderInterceptorFactory create(NetworkModule module) {
    return new NetworkModule_ProvidesHeaderInterceptorFactory(module);
  }

  public static Interceptor providesHeaderInterceptor(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesHeaderInterceptor());
  }
}
