/*
 * Supplies the HEADER_INTERCEPTOR-named interceptor from WorkerModule.providesHeaderInterceptor,
 * which buildClient adds as an application interceptor. Each get() calls the module method again;
 * sharing within a worker scope comes from @WorkerScope.
 */
package com.garsatia.core.di.modules;

import okhttp3.Interceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;


@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkerModule_ProvidesHeaderInterceptorFactory implements Factory<Interceptor> {
  private final WorkerModule module;

  public WorkerModule_ProvidesHeaderInterceptorFactory(WorkerModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return providesHeaderInterceptor(module);
  }

  public static WorkerModule_ProvidesHeaderInterceptorFactory create(WorkerModule module) {
    return new WorkerModule_ProvidesHeaderInterceptorFactory(module);
  }

  public static Interceptor providesHeaderInterceptor(WorkerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesHeaderInterceptor());
  }
}
