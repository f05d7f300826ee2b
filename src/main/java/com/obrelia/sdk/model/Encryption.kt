/*
 * Carries only an optional algorithm name, compared by value as a data class.
 */
package com.obrelia.sdk.model

data class Encryption constructor(val algorithm: String?) {

}
