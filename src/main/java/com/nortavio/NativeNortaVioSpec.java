/*
 * Declares the JavaScript-facing contract of a React Native native module: a subclass supplies
 * every operation, and the base class handles registration under one fixed name. Each operation
 * except the three listener methods ends with a Promise, which the subclass settles to return a
 * result or an error to the awaiting JavaScript caller. Parameters marked nullable may arrive as
 * null when JavaScript passes null or omits them.
 */
package com.nortavio;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeNortaVioSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * React Native looks the module up from JavaScript by this exact string, so renaming it breaks
   * every lookup.
   */
  public static final String NAME = "NortaVio";

  public NativeNortaVioSpec(ReactApplicationContext context) {
    super(context);
  }

  @Override
  @Nonnull
  public String getName() {
    // The registry keys the module by this value, so it must stay equal to NAME.
    return NAME;
  }

  /**
   * If an implementation never resolves or rejects the promise, the JavaScript await never
   * completes.
   */
  @ReactMethod
  public abstract void reportUserEvent(String eventName, @Nullable ReadableMap properties, Promise promise);

  @ReactMethod
  public abstract void updateUser(ReadableMap attributes, @Nullable ReadableMap structuredAttributes, @Nullable ReadableArray deleteFields, Promise promise);

  @ReactMethod
  public abstract void setHydraAccountConfig(ReadableMap config, Promise promise);

  @ReactMethod
  public abstract void updatePushPreferences(String pushId, ReadableMap preferences, Promise promise);

  @ReactMethod
  public abstract void showNotificationCenter(Promise promise);

  @ReactMethod
  public abstract void hideNotificationCenterIfShowing(Promise promise);

  @ReactMethod
  public abstract void setFirebaseRemoteConfigKeys(ReadableMap keys, Promise promise);

  @ReactMethod
  public abstract void requestPermission(Promise promise);

  @ReactMethod
  public abstract void signOut(String katapultUserId, Promise promise);

  @ReactMethod
  public abstract void signIn(ReadableMap options, @Nullable ReadableMap account, Promise promise);

  @ReactMethod
  public abstract void signUp(ReadableMap options, @Nullable ReadableMap account, Promise promise);

  @ReactMethod
  public abstract void updateGeoConfig(ReadableMap geoConfig, Promise promise);

  @ReactMethod
  public abstract void getFCMToken(Promise promise);

  @ReactMethod
  public abstract void reportMessageDismissed(ReadableMap message, Promise promise);

  @ReactMethod
  public abstract void reportMessageClicked(ReadableMap message, Promise promise);

  /**
   * The rating is a double because JavaScript numbers always cross the bridge as doubles.
   */
  @ReactMethod
  public abstract void reportMessageRating(ReadableMap message, double rating, Promise promise);

  @ReactMethod
  public abstract void reportMessageFeedback(ReadableMap message, String feedback, ReadableArray selectedCategories, Promise promise);

  @ReactMethod
  public abstract void getUnreadInboxMessagesCount(Promise promise);

  @ReactMethod
  public abstract void getInboxMessages(Promise promise);

  @ReactMethod
  public abstract void deleteInboxMessage(ReadableMap message, Promise promise);

  @ReactMethod
  public abstract void markInboxMessageAsRead(ReadableMap message, Promise promise);

  @ReactMethod
  public abstract void deleteAllInboxMessages(Promise promise);

  @ReactMethod
  public abstract void isSdkInitialized(Promise promise);

  @ReactMethod
  public abstract void selfHandledInAppResponse(ReadableMap message, boolean didHandle, Promise promise);

  /**
   * NativeEventEmitter calls this and removeListeners to count JavaScript subscriptions, so both
   * must exist even if they do nothing.
   */
  @ReactMethod
  public abstract void addListener(String eventName);

  /**
   * The count is a double only because of the bridge's number type; it holds a whole number of
   * subscriptions.
   */
  @ReactMethod
  public abstract void removeListeners(double count);

  @ReactMethod
  public abstract void removeListener(String eventName);
}
