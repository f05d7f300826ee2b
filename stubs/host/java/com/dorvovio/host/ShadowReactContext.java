// Part of the React Native host stand-in (React Native runs no JavaScript on this machine): what a module sends to
// JavaScript reaches the host, which prints it; the module queues run on the main looper; other modules are the
// host's.
package com.dorvovio.host;

import android.os.Handler;
import android.os.Looper;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactContext.class)
public class ShadowReactContext {
    @Implementation
    protected <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return Host.jsModule(jsInterface);
    }

    @Implementation
    protected void emitDeviceEvent(String eventName, Object data) {
        Host.emit(eventName, data);
    }

    @Implementation
    protected void emitDeviceEvent(String eventName) {
        Host.emit(eventName, null);
    }

    /**
     * Always true in this stub, whereas React Native answers whether a live instance is attached
     * to the context.
     */
    @Implementation
    protected boolean hasActiveCatalystInstance() {
        return true;
    }

    @Implementation
    protected boolean hasActiveReactInstance() {
        return true;
    }

    @Implementation
    protected <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return Host.nativeModule(nativeModuleInterface);
    }

    @Implementation
    protected <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
        return Host.nativeModule(nativeModuleInterface) != null;
    }

    @Implementation
    protected boolean isOnUiQueueThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Implementation
    protected void runOnUiQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implementation
    protected void runOnNativeModulesQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implementation
    protected boolean runOnJSQueueThread(Runnable runnable) {
        return new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * This and the three assert methods below are empty, so no thread is ever checked; React
     * Native's versions throw when called off that queue's thread.
     */
    @Implementation
    protected void assertOnUiQueueThread() {}

    @Implementation
    protected void assertOnNativeModulesQueueThread() {}

    @Implementation
    protected void assertOnNativeModulesQueueThread(String message) {}

    @Implementation
    protected void assertOnJSQueueThread() {}
}
