/*
 * Exposes two methods to JavaScript under the module name RNGarsatia; each creates a GarsatiaSDK
 * instance from the current Activity's Application and an API key. getDeviceId returns the device
 * id, or the error message, through a JavaScript callback. trackDeviceFingerprint sets a customer
 * id on the shared instance and starts fingerprint tracking without reporting any result. When no
 * Activity is current, both return without doing anything, and getDeviceId then never invokes its
 * callback.
 */
package com.tellario.garsatia;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garsatia.core.GarsatiaSDK;
import com.garsatia.core.callback.GarsatiaCallback;
import com.garsatia.core.callback.GarsatiaRequestCallback;
import com.garsatia.core.model.GarsatiaError;

/**
 * React Native bridge module exposing Garsatia device id lookup and fingerprint tracking.
 */
public class ReactNativeGarsatiaModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public ReactNativeGarsatiaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name, so changing it breaks every JavaScript
        // caller.
        return "RNGarsatia";
    }

    @ReactMethod
    public void getDeviceId(String apiKey, final Callback callback) {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            Application app = currentActivity.getApplication();
            // Success and failure each invoke the callback exactly once with a single argument,
            // which matters because a React Native callback may be invoked only once.
            GarsatiaSDK.Companion.createInstance(app, apiKey, new GarsatiaCallback<GarsatiaSDK>() {
                @Override
                public void success(GarsatiaSDK sdk) {
                    callback.invoke(new Object[]{sdk.getDeviceId()});
                }

                @Override
                public void failure(GarsatiaError garsatiaError) {
                    callback.invoke(garsatiaError.getMessage());
                }
            });
        }
    }

    @ReactMethod
    public void trackDeviceFingerprint(String apiKey, String customerId) {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            Application app = currentActivity.getApplication();
            // Both outcomes of createInstance are ignored here, so a creation error is not
            // reported to JavaScript.
            GarsatiaSDK.Companion.createInstance(app, apiKey, new GarsatiaCallback<GarsatiaSDK>() {
                @Override
                public void failure(GarsatiaError garsatiaError) {
                }

                @Override
                public void success(GarsatiaSDK garsatiaSDK) {

                }
            });
            // Reads the shared instance and applies customerId before tracking starts, so tracking
            // runs with this customer id set on the instance.
            GarsatiaSDK garsatiaSDK = GarsatiaSDK.Companion.getSharedInstance();
            garsatiaSDK.setCustomerId(customerId);
            // The tracking result is dropped in both callbacks; JavaScript callers get no
            // confirmation or error.
            garsatiaSDK.trackFingerprint(new GarsatiaRequestCallback() {
                @Override
                public void success() {

                }

                @Override
                public void failure(GarsatiaError garsatiaError) {

                }
            });
        }
    }
}
