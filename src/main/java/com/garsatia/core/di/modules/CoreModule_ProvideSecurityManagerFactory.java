/*
 * A Dagger Factory for SecurityManagerContract, built by CoreModule.provideSecurityManager from a
 * RootCheckerContract and a SharedPreferences. Other factories in this package produce both of
 * those types, so resolving this can run the root-checker and preferences module methods first.
 */
package com.garsatia.core.di.modules;

import android.content.SharedPreferences;
import com.garsatia.core.util.security.SecurityManagerContract;
import com.garsatia.threeDS2.main.common.utils.root.RootCheckerContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideSecurityManagerFactory implements Factory<SecurityManagerContract> {
  private final CoreModule module;

  private final Provider<RootCheckerContract> rootCheckerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public CoreModule_ProvideSecurityManagerFactory(CoreModule module, Provider<RootCheckerContract> rootCheckerProvider, Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.rootCheckerProvider = rootCheckerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SecurityManagerContract get() {
    // The root checker is resolved before the preferences, matching the parameter order, and
    // nothing is reused between calls.
    return provideSecurityManager(module, rootCheckerProvider.get(), preferencesProvider.get());
  }

  public static CoreModule_ProvideSecurityManagerFactory create(CoreModule module, Provider<RootCheckerContract> rootCheckerProvider, Provider<SharedPreferences> preferencesProvider) {
    return new CoreModule_ProvideSecurityManagerFactory(module, rootCheckerProvider, preferencesProvider);
  }

  // Throws a NullPointerException if provideSecurityManager returns null.
  public static SecurityManagerContract provideSecurityManager(CoreModule instance, RootCheckerContract rootChecker, SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideSecurityManager(rootChecker, preferences));
  }
}
