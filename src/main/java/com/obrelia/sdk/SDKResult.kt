/*
 * Pairs an optional result with an optional error, both null by default.
 */
package com.obrelia.sdk

data class SDKResult<out T>(val result: T? = null, val error: SDKError? = null)
