/*
 * A Dagger Factory for PayloadFactoryContract, whose only input is a SessionFactoryContract. get()
 * resolves that input, passes it to CoreModule.providePayloadGenerator, and checks the result for
 * null.
 */
package com.garsatia.core.di.modules;

import com.garsatia.core.util.payload.PayloadFactoryContract;
import com.garsatia.core.util.session.SessionFactoryContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreModule_ProvidePayloadGeneratorFactory implements Factory<PayloadFactoryContract> {
  private final CoreModule module;

  private final Provider<SessionFactoryContract> sessionGeneratorProvider;

  public CoreModule_ProvidePayloadGeneratorFactory(CoreModule module, Provider<SessionFactoryContract> sessionGeneratorProvider) {
    this.module = module;
    this.sessionGeneratorProvider = sessionGeneratorProvider;
  }

  @Override
  public PayloadFactoryContract get() {
    // The session generator is resolved again on each get(), before the module is called, so each
    // call asks the module for a payload generator anew.
    return providePayloadGenerator(module, sessionGeneratorProvider.get());
  }

  public static CoreModule_ProvidePayloadGeneratorFactory create(CoreModule module, Provider<SessionFactoryContract> sessionGeneratorProvider) {
    return new CoreModule_ProvidePayloadGeneratorFactory(module, sessionGeneratorProvider);
  }

  // A null from the module throws a NullPointerException here instead of reaching the injection
  // site.
  public static PayloadFactoryContract providePayloadGenerator(CoreModule instance, SessionFactoryContract sessionGenerator) {
    return Preconditions.checkNotNullFromProvides(instance.providePayloadGenerator(sessionGenerator));
  }
}
