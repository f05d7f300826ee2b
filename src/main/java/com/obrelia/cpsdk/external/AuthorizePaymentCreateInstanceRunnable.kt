/*
 * Reports success with a new ACHAuthorize made by reflection, which needs a constructor whose
 * parameters are all optional.
 */
package com.obrelia.cpsdk.external

import kotlin.reflect.full.createInstance

class AuthorizePaymentCreateInstanceRunnable(private val configurationCallback: ConfigurationCallback<Workflow>) : Runnable {

    override fun run() {
        configurationCallback.onSuccess(ACHAuthorize::class.createInstance())
    }

}
