package com.obrelia.sdk.model

import androidx.annotation.Keep

/**
 * Every field is nullable, so callers must handle null even where a default is given.
 */
@Keep
data class ApiMetadata(
    val isEncrypted: Boolean? = false,//for detecting encryption is required or not
    val apiValue: Int? = null,
    val prefix: String? = null,
    val suffix: String? = null,
    val payloadPath: String? = "",
    val valueFormat: String? = ""
)
