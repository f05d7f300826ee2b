/*
 * Dagger-style injector that gives a DeviceIdService its Room AppDatabase. newFactory returns a
 * factory whose create checks the Context and pairs it with a fresh DatabaseModule. inject then
 * casts its argument to DeviceIdService and sets a database built from that module and the
 * application context. Each injector holds only its own module and context.
 */
package app.sdk;

import com.garsatia.core.di.modules.DatabaseModule;
import com.garsatia.core.di.modules.DatabaseModule_ProvideRoomDatabaseFactory;

import android.app.Application;
import android.content.Context;

import com.garsatia.core.repository.db.AppDatabase;
import com.garsatia.core.repository.services.DeviceIdService;

import dagger.internal.Preconditions;

public abstract class DeviceIdComponent {

  public static SdkInjector.SdkInjectorFactory newFactory() {
    return new DeviceIdComponentFactoryImpl();
  }

  private static final class DeviceIdComponentFactoryImpl implements SdkInjector.SdkInjectorFactory {
    @Override
    public SdkInjector create(Context context) {
      // A null context throws NullPointerException here, before it is stored and later read when a
      // database is provided.
      Preconditions.checkNotNull(context);
      return new DeviceIdComponentImpl(new DatabaseModule(), context);
    }
  }

  private static final class DeviceIdComponentImpl implements SdkInjector {
    private final DeviceIdComponentImpl self = this;
    private final DatabaseModule databaseModule;
    private final Context context;

    DeviceIdComponentImpl(DatabaseModule databaseModule, Context context) {
      this.databaseModule = databaseModule;
      this.context = context;
    }

    @Override
    public void inject(Object obj) {
      // Any object that is not a DeviceIdService throws ClassCastException here.
      injectDeviceId((DeviceIdService) obj);
    }

    public void injectDeviceId(DeviceIdService service) {
      injectDeviceIdMembers(service);
    }

    AppDatabase provideDatabase() {
      // Runs on every injection; no database is cached in this class itself.
      return DatabaseModule_ProvideRoomDatabaseFactory.provideRoomDatabase(this.databaseModule, (Application) this.context.getApplicationContext());
    }

    private DeviceIdService injectDeviceIdMembers(DeviceIdService service) {
      service.setDeviceIdsDb(provideDatabase());
      return service;
    }
  }
}
