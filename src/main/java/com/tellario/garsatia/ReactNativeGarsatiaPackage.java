/*
 * Hands React Native this package's native modules and view managers: one
 * ReactNativeGarsatiaModule bound to the given context, and no view managers.
 */
package com.tellario.garsatia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the RNGarsatia module with React Native.
 */
public class ReactNativeGarsatiaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call makes a new module instance; the list singletonList returns cannot be
        // modified.
        return Collections.<NativeModule>singletonList(new ReactNativeGarsatiaModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
