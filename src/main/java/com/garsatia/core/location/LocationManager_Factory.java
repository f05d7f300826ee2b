/*
 * Builds LocationManager objects for Dagger: get() asks the injected provider for the Application
 * on every call and passes it to newInstance. newInstance calls the constructor, so each call
 * returns a new LocationManager.
 */
package com.garsatia.core.location;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocationManager_Factory implements Factory<LocationManager> {
  private final Provider<Application> appProvider;

  public LocationManager_Factory(Provider<Application> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public LocationManager get() {
    return newInstance(appProvider.get());
  }

  public static LocationManager_Factory create(Provider<Application> appProvider) {
    return new LocationManager_Factory(appProvider);
  }

  public static LocationManager newInstance(Application app) {
    return new LocationManager(app);
  }
}
