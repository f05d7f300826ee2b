/*
 * A Dagger Factory for LocationsContract. get() takes the Application from appProvider, returns
 * what CoreModule.provideLocationManager makes of it, and rejects null.
 */
package com.garsatia.core.di.modules;

import android.app.Application;
import com.garsatia.core.location.LocationsContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideLocationManagerFactory implements Factory<LocationsContract> {
  private final CoreModule module;

  private final Provider<Application> appProvider;

  public CoreModule_ProvideLocationManagerFactory(CoreModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  // Both the Application lookup and the module call happen on every call, so repeated get() calls
  // are not bound to share one instance.
  @Override
  public LocationsContract get() {
    return provideLocationManager(module, appProvider.get());
  }

  // create() only stores its arguments; no module method runs until get().
  public static CoreModule_ProvideLocationManagerFactory create(CoreModule module, Provider<Application> appProvider) {
    return new CoreModule_ProvideLocationManagerFactory(module, appProvider);
  }

  public static LocationsContract provideLocationManager(CoreModule instance, Application app) {
    return Preconditions.checkNotNullFromProvides(instance.provideLocationManager(app));
  }
}
