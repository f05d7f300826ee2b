/*
 * Supplies a RandomBytesSource to Dagger by delegating to RandomSourceModule.provideRandomSource.
 * Both get and the static provideRandomSource go through that module method.
 * checkNotNullFromProvides throws if the module returns null, so injected code is never handed
 * null.
 */
package injection;

import app.crypto.RandomBytesSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RandomSourceFactory implements Factory<RandomBytesSource> {
  private final RandomSourceModule module;

  public RandomSourceFactory(RandomSourceModule module) {
    this.module = module;
  }

  @Override
  public RandomBytesSource get() {
    return provideRandomSource(module);
  }

  public static RandomSourceFactory create(RandomSourceModule module) {
    return new RandomSourceFactory(module);
  }

  public static RandomBytesSource provideRandomSource(RandomSourceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRandomSource());
  }
}
