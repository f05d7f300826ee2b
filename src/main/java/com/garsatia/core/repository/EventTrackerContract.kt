/*
 * Entry points for sending an Events batch or a MobileError and for updating the customer id. The
 * batch callback may be null.
 */
package com.garsatia.core.repository

import com.garsatia.core.callback.GarsatiaRequestCallback
import com.garsatia.core.model.Events
import com.garsatia.core.model.MobileError

interface EventTrackerContract {
    fun sendMobileReport(mobileError: MobileError)

    fun sendToGarsatia(payload: Events, callback: GarsatiaRequestCallback?)

    fun updateCustomerId(customerId: String?)
}
