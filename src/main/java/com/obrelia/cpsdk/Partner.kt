/*
 * Mutable wrapper around one optional subscriber ID, null until assigned.
 */
package com.obrelia.cpsdk

data class Partner(
    var subscriberID : String? = null
)
