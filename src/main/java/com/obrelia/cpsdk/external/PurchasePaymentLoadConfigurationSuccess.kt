/*
 * Runnable that passes the callback a new ACHPurchase built by reflection, which needs a
 * constructor without required parameters.
 */
package com.obrelia.cpsdk.external

import kotlin.reflect.full.createInstance

internal class PurchasePaymentLoadConfigurationSuccess (
        private val configurationCallback: ConfigurationCallback<ACHPurchase>
): Runnable {
    override fun run() {
        configurationCallback.onSuccess(ACHPurchase::class.createInstance())
    }
}
