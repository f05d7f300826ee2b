/*
 * A Dagger Factory for the SharedPreferences that CoreModule.provideEncryptedSharedPreferences
 * builds from the Application. get() fetches the Application from contextProvider on every call
 * and calls the module again, and holds nothing between calls.
 */
package com.garsatia.core.di.modules;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideEncryptedSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final CoreModule module;

  private final Provider<Application> contextProvider;

  public CoreModule_ProvideEncryptedSharedPreferencesFactory(CoreModule module, Provider<Application> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideEncryptedSharedPreferences(module, contextProvider.get());
  }

  public static CoreModule_ProvideEncryptedSharedPreferencesFactory create(CoreModule module, Provider<Application> contextProvider) {
    return new CoreModule_ProvideEncryptedSharedPreferencesFactory(module, contextProvider);
  }

  // The static form lets a caller that already holds an Application skip the provider. A null
  // result from the module fails with a NullPointerException.
  public static SharedPreferences provideEncryptedSharedPreferences(CoreModule instance, Application context) {
    return Preconditions.checkNotNullFromProvides(instance.provideEncryptedSharedPreferences(context));
  }
}
