package com.obrelia.cpsdk.external

import kotlin.reflect.full.createInstance

class GuestCheckoutCreateInstanceRunnable(private val configurationCallback: ConfigurationCallback) : Runnable {

    override fun run() {
        // createInstance needs a constructor with no required parameters, else it throws
        // IllegalArgumentException.
        configurationCallback.onSuccess(GuestCheckout::class.createInstance())
    }

}
