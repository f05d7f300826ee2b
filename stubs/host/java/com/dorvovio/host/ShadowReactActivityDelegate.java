// Part of the React Native host stand-in (React Native runs no JavaScript on this machine): inside the app's
// ReactActivity (MainActivity) React Native's engine would load and run the JavaScript bundle; here it loads none,
// and hands the activity's lifecycle, results and new intents on to the host's React context, as its instance does.
package com.dorvovio.host;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(ReactActivityDelegate.class)
public class ShadowReactActivityDelegate {
    @RealObject private ReactActivityDelegate real;

    private Activity activity() {
        return ReflectionHelpers.getField(real, "mActivity");
    }

    private static ReactApplicationContext context() {
        Host host = Host.getCurrent();
        return host == null ? null : host.getContext();
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {}

    @Implementation
    protected void onResume() {
        if (context() != null) context().onHostResume(activity());
    }

    @Implementation
    protected void onPause() {
        if (context() != null) context().onHostPause();
    }

    @Implementation
    protected void onDestroy() {
        if (context() != null) context().onHostDestroy();
    }

    @Implementation
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (context() != null) context().onActivityResult(activity(), requestCode, resultCode, data);
    }

    @Implementation
    public boolean onNewIntent(Intent intent) {
        if (context() == null) return false;
        context().onNewIntent(activity(), intent);
        return true;
    }

    @Implementation
    public boolean onBackPressed() {
        return false;
    }

    @Implementation
    public void onWindowFocusChanged(boolean hasFocus) {}

    @Implementation
    public void onConfigurationChanged(Configuration newConfig) {}
}
