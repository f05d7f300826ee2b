/*
 * Abstract React Native module contract registered under a fixed name. A subclass must implement
 * two promise-based methods: one requests authentication with a title, a subtitle and a
 * device-credential flag, and the other reports whether authentication can happen.
 */
package com.cydevo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCydeVoSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this value, so JavaScript finds the module by this exact string.
   */
  public static final String NAME = "CydeVo";

  public NativeCydeVoSpec(ReactApplicationContext context) {
    super(context);
  }

  @Nonnull
  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod 
  public abstract void requestBioAuth(String title, String subtitle, boolean allowDeviceCredentials, Promise promise);

  @ReactMethod
  public abstract void canAuthenticate(boolean biometricOnly, Promise promise);
}
