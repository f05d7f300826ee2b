/*
 * Supplies a SessionFactoryContract to the graph by calling CoreModule.provideSessionGenerator
 * with a random-number generator taken from its provider. Each get() asks the provider again and
 * calls the module method again. No instance is held here, so any scoping comes from the component
 * that wraps this factory.
 */
package com.garsatia.core.di.modules;

import com.garsatia.core.util.rng.RandomNumbersGeneratorContract;
import com.garsatia.core.util.session.SessionFactoryContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvideSessionGeneratorFactory implements Factory<SessionFactoryContract> {
  private final CoreModule module;

  private final Provider<RandomNumbersGeneratorContract> randomNumbersGeneratorProvider;

  public CoreModule_ProvideSessionGeneratorFactory(CoreModule module, Provider<RandomNumbersGeneratorContract> randomNumbersGeneratorProvider) {
    this.module = module;
    this.randomNumbersGeneratorProvider = randomNumbersGeneratorProvider;
  }

  @Override
  public SessionFactoryContract get() {
    // The generator is fetched when get() runs, not at construction, so the provider can itself be
    // scoped or lazy.
    return provideSessionGenerator(module, randomNumbersGeneratorProvider.get());
  }

  public static CoreModule_ProvideSessionGeneratorFactory create(CoreModule module, Provider<RandomNumbersGeneratorContract> randomNumbersGeneratorProvider) {
    return new CoreModule_ProvideSessionGeneratorFactory(module, randomNumbersGeneratorProvider);
  }

  public static SessionFactoryContract provideSessionGenerator(CoreModule instance, RandomNumbersGeneratorContract randomNumbersGenerator) {
    return Preconditions.checkNotNullFromProvides(instance.provideSessionGenerator(randomNumbersGenerator));
  }
}
