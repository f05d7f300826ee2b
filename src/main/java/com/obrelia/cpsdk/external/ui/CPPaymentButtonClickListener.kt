package com.obrelia.cpsdk.external.ui

/**
 * Called after a [CPPaymentButton] click has started its payment workflow.
 */
interface CPPaymentButtonClickListener {
    fun onCustomClick()
}
