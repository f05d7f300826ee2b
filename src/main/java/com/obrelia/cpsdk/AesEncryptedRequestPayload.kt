/*
 * Immutable data class holding three nullable string components, compared by value.
 */
package com.obrelia.cpsdk

data class AesEncryptedRequestPayload(val componentX: String?, val componentY: String?, val componentDelta: String?)
