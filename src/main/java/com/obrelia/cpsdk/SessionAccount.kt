/*
 * Pairs an account ID with a nullable type defaulting to "ACH".
 */
package com.obrelia.cpsdk

data class SessionAccount(var fdAccountID: String? = null, var type: String? = "ACH")
