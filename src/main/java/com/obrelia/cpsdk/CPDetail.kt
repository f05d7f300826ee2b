/*
 * Wraps one CPDataCapture with a provider label that takes a default when omitted.
 */
package com.obrelia.cpsdk

data class CPDetail(val provider: String = "InAuth",val dataCapture: CPDataCapture)
