/*
 * Builds the SDK's Dagger graph from the core, network and database modules, with the Application
 * and API key bound when it is created. Callers get it through initAndGet, then either read the
 * coroutine context provider and endpoint service or have it fill GarsatiaSDK's injected fields.
 */
package com.garsatia.core.di.components

import android.app.Application
import com.garsatia.core.GarsatiaSDK
import com.garsatia.core.di.modules.CoreModule
import com.garsatia.core.di.modules.DatabaseModule
import com.garsatia.core.di.modules.NetworkModule
import com.garsatia.core.repository.remote.EndpointService
import com.garsatia.core.util.coroutines.BaseCoroutineContext
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
@Component(
    modules = [
        CoreModule::class,
        NetworkModule::class,
        DatabaseModule::class
    ]
)
@Singleton
interface CoreComponent {

    companion object {
        fun initAndGet(application: Application, apiKey: String): CoreComponent {
            return DaggerCoreComponent.factory().create(application, apiKey)
        }
    }

    val coroutineContextProvider: BaseCoroutineContext
    val endpointService: EndpointService

    fun inject(sdk: GarsatiaSDK)

    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance application: Application,
            @BindsInstance apiKey: String
        ): CoreComponent
    }
}
