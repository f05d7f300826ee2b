/*
 * A Dagger Factory for RootCheckerContract. Unlike the other factories here, it hands the
 * RootCheckerNativeContract dependency to CoreModule.provideRootChecker as a dagger Lazy. The
 * native checker is built only if the root checker calls get() on that Lazy, and then only once.
 */
package com.garsatia.core.di.modules;

import android.app.Application;
import com.garsatia.core.util.security.RootCheckerNativeContract;
import com.garsatia.threeDS2.main.common.utils.root.RootCheckerContract;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideRootCheckerFactory implements Factory<RootCheckerContract> {
  private final CoreModule module;

  private final Provider<Application> appProviderProvider;

  private final Provider<RootCheckerNativeContract> rootCheckerNativeProvider;

  public CoreModule_ProvideRootCheckerFactory(CoreModule module, Provider<Application> appProviderProvider, Provider<RootCheckerNativeContract> rootCheckerNativeProvider) {
    this.module = module;
    this.appProviderProvider = appProviderProvider;
    this.rootCheckerNativeProvider = rootCheckerNativeProvider;
  }

  @Override
  public RootCheckerContract get() {
    // DoubleCheck.lazy wraps the provider in a Lazy that calls it at most once and then returns
    // the stored value, with locking for concurrent callers.
    return provideRootChecker(module, appProviderProvider.get(), DoubleCheck.lazy(rootCheckerNativeProvider));
  }

  public static CoreModule_ProvideRootCheckerFactory create(CoreModule module, Provider<Application> appProviderProvider, Provider<RootCheckerNativeContract> rootCheckerNativeProvider) {
    return new CoreModule_ProvideRootCheckerFactory(module, appProviderProvider, rootCheckerNativeProvider);
  }

  // The module gets the Application directly but the native checker only as a Lazy. A null root
  // checker throws a NullPointerException.
  public static RootCheckerContract provideRootChecker(CoreModule instance, Application appProvider, Lazy<RootCheckerNativeContract> rootCheckerNative) {
    return Preconditions.checkNotNullFromProvides(instance.provideRootChecker(appProvider, rootCheckerNative));
  }
}
