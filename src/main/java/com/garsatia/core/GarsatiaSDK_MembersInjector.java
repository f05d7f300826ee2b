/*
 * Assigns the seven dependency fields of a GarsatiaSDK object from Dagger providers. The create
 * factory builds the injector with one Provider per field, and injectMembers then pulls one value
 * from each provider. Each value goes to a static setter that writes it straight into the matching
 * field of the instance. The static setters can also be called one at a time to fill a single
 * field without going through the providers, and none of them depends on another field being set
 * first.
 */
package com.garsatia.core;

import com.garsatia.core.repository.EventTrackerContract;
import com.garsatia.core.repository.RequestContract;
import com.garsatia.core.util.coroutines.BaseCoroutineContext;
import com.garsatia.core.util.deviceid.DeviceIdFacadeContract;
import com.garsatia.core.util.fingerprint.FingerprintFactoryContract;
import com.garsatia.core.util.payload.PayloadFactoryContract;
import com.garsatia.core.util.rng.RandomNumbersGeneratorContract;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Dagger MembersInjector that assigns GarsatiaSDK's injected fields, one provider per field.
 */
public final class GarsatiaSDK_MembersInjector implements MembersInjector<GarsatiaSDK> {
  /**
   * Each field holds a provider, not a resolved value, so get() runs on every injectMembers call;
   * whether that returns a new or a shared object depends on how the provider's binding is scoped.
   */
  private final Provider<BaseCoroutineContext> coroutineContextProvider;

  private final Provider<EventTrackerContract> eventTrackerProvider;

  private final Provider<FingerprintFactoryContract> fingerprintGeneratorProvider;

  private final Provider<PayloadFactoryContract> payloadGeneratorProvider;

  private final Provider<DeviceIdFacadeContract> deviceIdWrapperProvider;

  private final Provider<RandomNumbersGeneratorContract> randomNumbersGeneratorProvider;

  private final Provider<RequestContract> fingerprintRequestProvider;

  /**
   * The providers are stored without checks, so a null provider only fails later, when
   * injectMembers calls get() on it.
   */
  public GarsatiaSDK_MembersInjector(
      Provider<BaseCoroutineContext> coroutineContextProvider,
      Provider<EventTrackerContract> eventTrackerProvider,
      Provider<FingerprintFactoryContract> fingerprintGeneratorProvider,
      Provider<PayloadFactoryContract> payloadGeneratorProvider,
      Provider<DeviceIdFacadeContract> deviceIdWrapperProvider,
      Provider<RandomNumbersGeneratorContract> randomNumbersGeneratorProvider,
      Provider<RequestContract> fingerprintRequestProvider) {
    this.coroutineContextProvider = coroutineContextProvider;
    this.eventTrackerProvider = eventTrackerProvider;
    this.fingerprintGeneratorProvider = fingerprintGeneratorProvider;
    this.payloadGeneratorProvider = payloadGeneratorProvider;
    this.deviceIdWrapperProvider = deviceIdWrapperProvider;
    this.randomNumbersGeneratorProvider = randomNumbersGeneratorProvider;
    this.fingerprintRequestProvider = fingerprintRequestProvider;
  }

  /**
   * Every parameter has a distinct type, so passing two providers in swapped order fails to
   * compile rather than wiring the wrong field.
   */
  public static MembersInjector<GarsatiaSDK> create(
      Provider<BaseCoroutineContext> coroutineContextProvider,
      Provider<EventTrackerContract> eventTrackerProvider,
      Provider<FingerprintFactoryContract> fingerprintGeneratorProvider,
      Provider<PayloadFactoryContract> payloadGeneratorProvider,
      Provider<DeviceIdFacadeContract> deviceIdWrapperProvider,
      Provider<RandomNumbersGeneratorContract> randomNumbersGeneratorProvider,
      Provider<RequestContract> fingerprintRequestProvider) {
    return new GarsatiaSDK_MembersInjector(
        coroutineContextProvider,
        eventTrackerProvider,
        fingerprintGeneratorProvider,
        payloadGeneratorProvider,
        deviceIdWrapperProvider,
        randomNumbersGeneratorProvider,
        fingerprintRequestProvider);
  }

  /**
   * Providers are resolved one after another in this order, so if a get() throws, the fields
   * before it are already assigned and the ones after it keep their old values.
   */
  @Override
  public void injectMembers(GarsatiaSDK instance) {
    injectCoroutineContextProvider(instance, coroutineContextProvider.get());
    injectEventTracker(instance, eventTrackerProvider.get());
    injectFingerprintGenerator(instance, fingerprintGeneratorProvider.get());
    injectPayloadGenerator(instance, payloadGeneratorProvider.get());
    injectDeviceIdWrapper(instance, deviceIdWrapperProvider.get());
    injectRandomNumbersGenerator(instance, randomNumbersGeneratorProvider.get());
    injectFingerprintRequest(instance, fingerprintRequestProvider.get());
  }

  /**
   * The setters assign GarsatiaSDK fields directly, so those fields must stay non-private and
   * visible from this package for this class to compile.
   */
  public static void injectCoroutineContextProvider(
      GarsatiaSDK instance, BaseCoroutineContext coroutineContextProvider) {
    instance.coroutineContextProvider = coroutineContextProvider;
  }

  public static void injectEventTracker(
      GarsatiaSDK instance, EventTrackerContract eventTracker) {
    instance.eventTracker = eventTracker;
  }

  public static void injectFingerprintGenerator(
      GarsatiaSDK instance, FingerprintFactoryContract fingerprintGenerator) {
    instance.fingerprintGenerator = fingerprintGenerator;
  }

  public static void injectPayloadGenerator(
      GarsatiaSDK instance, PayloadFactoryContract payloadGenerator) {
    instance.payloadGenerator = payloadGenerator;
  }

  public static void injectDeviceIdWrapper(GarsatiaSDK instance, DeviceIdFacadeContract deviceIdWrapper) {
    instance.deviceIdWrapper = deviceIdWrapper;
  }

  public static void injectRandomNumbersGenerator(GarsatiaSDK instance,
      RandomNumbersGeneratorContract randomNumbersGenerator) {
    instance.randomNumbersGenerator = randomNumbersGenerator;
  }

  @Named("garsatia fingerprint request")
  public static void injectFingerprintRequest(
      GarsatiaSDK instance, RequestContract fingerprintRequest) {
    instance.fingerprintRequest = fingerprintRequest;
  }
}
