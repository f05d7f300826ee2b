/*
 * Creates an initializer for a GarsatiaWorker through the DaggerWorkerComponent factory, which
 * needs only the API key.
 */
package app.sdk

import com.garsatia.core.repository.GarsatiaWorker

interface WorkerInitializer {

    fun initialize(worker: GarsatiaWorker)

    // Factory interface.
    interface WorkerInitializerFactory {

        fun create(apiKey: String): WorkerInitializer
    }

    companion object {

        fun create(apiKey: String): WorkerInitializer {
            return DaggerWorkerComponent.factory().create(apiKey)
        }
    }
}
