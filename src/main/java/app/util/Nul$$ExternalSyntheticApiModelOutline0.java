/*
 * Collects one-line static helpers that construct Android platform objects, cast or read from
 * them, or assign a field, so callers reach these APIs through a plain static call. Each method
 * does only the single call or assignment it wraps, with no checks of its own, so argument rules
 * and failures are those of the platform API.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.slice.Slice;
import android.app.slice.SliceSpec;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.WindowManager;
import android.view.inspector.InspectionCompanion;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentDialog;

public final class Nul$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel createNotificationChannel(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static Slice.Builder createSliceBuilder(Slice.Builder builder) {
        // Copies from an existing builder rather than starting from a Uri and spec.
        return new Slice.Builder(builder);
    }

    public static Slice.Builder createSliceBuilderForUri(Uri uri, SliceSpec sliceSpec) {
        return new Slice.Builder(uri, sliceSpec);
    }

    public static SliceSpec createSliceSpec(String str, int i) {
        return new SliceSpec(str, i);
    }

    public static OutputConfiguration createOutputConfiguration(Size size, Class cls) {
        return new OutputConfiguration(size, cls);
    }

    public static MediaSession createMediaSession(Context context, String str, Bundle bundle) {
        return new MediaSession(context, str, bundle);
    }

    public static InspectionCompanion.UninitializedPropertyMapException createUninitializedPropertyMapException() {
        // Only creates the exception; the caller decides whether to throw it.
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    public static OnBackInvokedCallback toBackInvokedCallback(Object obj) {
        // Unchecked cast: an object of another type throws ClassCastException here.
        return (OnBackInvokedCallback) obj;
    }

    public static OnBackInvokedDispatcher dispatcherOf(ComponentDialog componentDialog) {
        return componentDialog.getOnBackInvokedDispatcher();
    }

    public static void noOp() {}

    public static void setColorMode(Configuration configuration, int i) {
        // Mutates the passed Configuration in place and returns nothing.
        configuration.colorMode = i;
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int i) {
        // Writes the value straight into the params; no range check is made.
        layoutParams.layoutInDisplayCutoutMode = i;
    }
}
