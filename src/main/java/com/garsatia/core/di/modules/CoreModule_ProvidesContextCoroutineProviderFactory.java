/*
 * Hands out the BaseCoroutineContext returned by CoreModule.providesContextCoroutineProvider,
 * which needs no input besides the module. Each get() calls the module method again. A null result
 * makes checkNotNullFromProvides throw instead of injecting null.
 */
package com.garsatia.core.di.modules;

import com.garsatia.core.util.coroutines.BaseCoroutineContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;


@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvidesContextCoroutineProviderFactory implements Factory<BaseCoroutineContext> {
  private final CoreModule module;

  public CoreModule_ProvidesContextCoroutineProviderFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public BaseCoroutineContext get() {
    return providesContextCoroutineProvider(module);
  }

  public static CoreModule_ProvidesContextCoroutineProviderFactory create(CoreModule module) {
    return new CoreModule_ProvidesContextCoroutineProviderFactory(module);
  }

  public static BaseCoroutineContext providesContextCoroutineProvider(CoreModule instance) {
    // The static form lets a component call the module directly without building this factory.
    return Preconditions.checkNotNullFromProvides(instance.providesContextCoroutineProvider());
  }
}
