/*
 * Hands out the RandomNumbersGeneratorContract built by CoreModule.providesRandomNumbersGenerator.
 * This is the type the session-generator factory takes through its provider. Each get() calls the
 * module method again, so sharing one generator depends on the binding's scope.
 */
package com.garsatia.core.di.modules;

import com.garsatia.core.util.rng.RandomNumbersGeneratorContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;


@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvidesRandomNumbersGeneratorFactory implements Factory<RandomNumbersGeneratorContract> {
  private final CoreModule module;

  public CoreModule_ProvidesRandomNumbersGeneratorFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public RandomNumbersGeneratorContract get() {
    return providesRandomNumbersGenerator(module);
  }

  public static CoreModule_ProvidesRandomNumbersGeneratorFactory create(CoreModule module) {
    return new CoreModule_ProvidesRandomNumbersGeneratorFactory(module);
  }

  public static RandomNumbersGeneratorContract providesRandomNumbersGenerator(CoreModule instance) {
    // A null from the module throws here instead of reaching the injection site.
    return Preconditions.checkNotNullFromProvides(instance.providesRandomNumbersGenerator());
  }
}
