/*
 * Supplies the OkHttp Cache by passing the Application from its provider to
 * NetworkModule.providesKotlinOkHttpCache, which places it under the app cache directory. Each
 * get() reads the Application and calls the module method again. A single shared cache depends on
 * the @Singleton scope on that method.
 */
package com.garsatia.core.di.modules;

import android.app.Application;
import okhttp3.Cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvidesKotlinOkHttpCacheFactory implements Factory<Cache> {
  private final NetworkModule module;

  private final Provider<Application> appProvider;

  public NetworkModule_ProvidesKotlinOkHttpCacheFactory(NetworkModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Cache get() {
    return providesKotlinOkHttpCache(module, appProvider.get());
  }

  public static NetworkModule_ProvidesKotlinOkHttpCacheFactory create(NetworkModule module, Provider<Application> appProvider) {
    return new NetworkModule_ProvidesKotlinOkHttpCacheFactory(module, appProvider);
  }

  public static Cache providesKotlinOkHttpCache(NetworkModule instance, Application app) {
    // A null from the module throws here.
    return Preconditions.checkNotNullFromProvides(instance.providesKotlinOkHttpCache(app));
  }
}
