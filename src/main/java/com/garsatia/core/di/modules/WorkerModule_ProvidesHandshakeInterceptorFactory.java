/*
 * Supplies the HANDSHAKE_INTERCEPTOR-named interceptor from
 * WorkerModule.providesHandshakeInterceptor, which buildClient adds as a network interceptor. Each
 * get() calls the module method again; sharing within a worker scope comes from @WorkerScope.
 */
package com.garsatia.core.di.modules;

import okhttp3.Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;


@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkerModule_ProvidesHandshakeInterceptorFactory implements Factory<Interceptor> {
  private final WorkerModule module;

  public WorkerModule_ProvidesHandshakeInterceptorFactory(WorkerModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return providesHandshakeInterceptor(module);
  }

  public static WorkerModule_ProvidesHandshakeInterceptorFactory create(WorkerModule module) {
    return new WorkerModule_ProvidesHandshakeInterceptorFactory(module);
  }

  public static Interceptor providesHandshakeInterceptor(WorkerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesHandshakeInterceptor());
  }
}
