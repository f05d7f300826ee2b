/*
 * Dagger graph for GarsatiaWorker, scoped to WorkerScope and built from WorkerModule with only the
 * API key bound.
 */
package com.garsatia.core.di.components

import com.garsatia.core.di.modules.WorkerModule
import com.garsatia.core.di.scopes.WorkerScope
import com.garsatia.core.repository.GarsatiaWorker
import dagger.BindsInstance
import dagger.Component
import kotlinx.serialization.ExperimentalSerializationApi

@WorkerScope
@ExperimentalSerializationApi
@Component(
    modules = [
        WorkerModule::class
    ]
)
interface WorkerComponent {

    companion object {
        /**
         * Each call makes a fresh component, so WorkerScope instances are not shared across calls.
         */
        fun initAndGet(apiKey: String): WorkerComponent {
            return DaggerWorkerComponent.factory().create(apiKey)
        }
    }

    fun inject(worker: GarsatiaWorker)

    @Component.Factory
    interface Factory {
        fun create(
            @BindsInstance apiKey: String
        ): WorkerComponent
    }
}
