/*
 * Immutable response wrapper that carries only an optional status string.
 */
package com.obrelia.cpsdk

data class PostResponse(val status: String?)
