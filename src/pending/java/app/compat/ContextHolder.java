/*
 * Wraps an Android Context so package-local collectors can read the package name and open
 * app-private output files through one held reference.
 */
package app.compat;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.annotation.Nonnull;

public class ContextHolder {
    @Nonnull
    final Context context;

    public ContextHolder(@Nonnull Context context) {
        this.context = context;
    }

    String packageName() {
        return context.getPackageName();
    }

    FileOutputStream openFileOutput(@Nonnull String name) throws FileNotFoundException {
        return context.openFileOutput(name, Context.MODE_PRIVATE);
    }
}
