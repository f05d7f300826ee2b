package com.obrelia.cpsdk.external

import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

/** Hands a new workflow of the called type to the callback; [EwsDisabledRunnable] below finds the type. */
class EwsDisabledRunnable<T : Workflow>(private val configurationCallback: ConfigurationCallback<T>,
                                       private val workflowClass: KClass<T>) : Runnable {

    override fun run() {
        // createInstance needs a constructor with no required parameters, else it throws
        // IllegalArgumentException.
        configurationCallback.onSuccess(workflowClass.createInstance())
    }

}

inline fun <reified T : Workflow> EwsDisabledRunnable(configurationCallback: ConfigurationCallback<T>) =
    EwsDisabledRunnable(configurationCallback, T::class)
