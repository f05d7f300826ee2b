/*
 * Supplies the BaseCoroutineContext that WorkerModule.providesContextCoroutineProvider builds;
 * GarsatiaWorker switches to its io context before its call. Each get() calls the module method
 * again, and one instance per scope comes from the @WorkerScope on that method.
 */
package com.garsatia.core.di.modules;

import com.garsatia.core.util.coroutines.BaseCoroutineContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;


@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkerModule_ProvidesContextCoroutineProviderFactory implements Factory<BaseCoroutineContext> {
  private final WorkerModule module;

  public WorkerModule_ProvidesContextCoroutineProviderFactory(WorkerModule module) {
    this.module = module;
  }

  @Override
  public BaseCoroutineContext get() {
    return providesContextCoroutineProvider(module);
  }

  public static WorkerModule_ProvidesContextCoroutineProviderFactory create(WorkerModule module) {
    return new WorkerModule_ProvidesContextCoroutineProviderFactory(module);
  }

  public static BaseCoroutineContext providesContextCoroutineProvider(WorkerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesContextCoroutineProvider());
  }
}
