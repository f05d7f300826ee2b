/*
 * A Dagger Factory for RootCheckerNativeContract with no dependencies. get() calls
 * CoreModule.provideRootCheckerNative and rejects a null result.
 */
package com.garsatia.core.di.modules;

import com.garsatia.core.util.security.RootCheckerNativeContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;


@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideRootCheckerNativeFactory implements Factory<RootCheckerNativeContract> {
  private final CoreModule module;

  public CoreModule_ProvideRootCheckerNativeFactory(CoreModule module) {
    this.module = module;
  }

  // When this provider is wrapped by DoubleCheck.lazy, as CoreModule_ProvideRootCheckerFactory
  // does with its own, this runs only on the Lazy's first get().
  @Override
  public RootCheckerNativeContract get() {
    return provideRootCheckerNative(module);
  }

  public static CoreModule_ProvideRootCheckerNativeFactory create(CoreModule module) {
    return new CoreModule_ProvideRootCheckerNativeFactory(module);
  }

  public static RootCheckerNativeContract provideRootCheckerNative(CoreModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRootCheckerNative());
  }
}
