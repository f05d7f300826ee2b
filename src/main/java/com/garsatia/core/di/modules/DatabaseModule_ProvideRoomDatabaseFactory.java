/*
 * Supplies the AppDatabase by passing the Application from its provider to
 * DatabaseModule.provideRoomDatabase. The Application is read on every get(), and the module
 * method runs each time. Holding one database per process is left to the component's scoping of
 * this binding.
 */
package com.garsatia.core.di.modules;

import android.app.Application;
import com.garsatia.core.repository.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DatabaseModule_ProvideRoomDatabaseFactory implements Factory<AppDatabase> {
  private final DatabaseModule module;

  private final Provider<Application> appProvider;

  public DatabaseModule_ProvideRoomDatabaseFactory(DatabaseModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AppDatabase get() {
    return provideRoomDatabase(module, appProvider.get());
  }

  public static DatabaseModule_ProvideRoomDatabaseFactory create(DatabaseModule module, Provider<Application> appProvider) {
    return new DatabaseModule_ProvideRoomDatabaseFactory(module, appProvider);
  }

  public static AppDatabase provideRoomDatabase(DatabaseModule instance, Application app) {
    // A null from the module fails fast with an exception.
    return Preconditions.checkNotNullFromProvides(instance.provideRoomDatabase(app));
  }
}
