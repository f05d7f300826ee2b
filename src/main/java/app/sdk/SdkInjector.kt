/*
 * Exposes a Dagger AndroidInjector for any object, built by the DeviceIdComponent factory when
 * create is given a Context.
 */
package app.sdk

import android.content.Context
import dagger.android.AndroidInjector

interface SdkInjector : AndroidInjector<Any> {

    interface SdkInjectorFactory {

        fun create(context: Context): SdkInjector
    }

    companion object {

        fun create(context: Context): SdkInjector {
            val factory = DeviceIdComponent.newFactory()
            return factory.create(context)
        }
    }
}
