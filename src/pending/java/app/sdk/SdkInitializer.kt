/*
 * Creates an initializer that configures a GarsatiaSDK, built by the DaggerSdkComponent factory
 * from the Application and API key.
 */
package app.sdk

import android.app.Application
import com.garsatia.core.GarsatiaSDK

interface SdkInitializer {
    fun initialize(sdk: GarsatiaSDK)

    interface SdkInitializerFactory {
        fun create(application: Application, apiKey: String): SdkInitializer
    }

    companion object {
        fun create(application: Application, apiKey: String): SdkInitializer {
            val factory = DaggerSdkComponent.factory()
            return factory.create(application, apiKey)
        }
    }
}
