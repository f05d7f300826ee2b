/*
 * Derives each endpoint's content type and request body from its encrypt flag: encrypted endpoints
 * send SecurityUtil output as octet-stream, others plain JSON.
 */
@file:JvmName("EndPointKt")

package com.telverix.hydra.android.sdk.network

import com.telverix.hydra.android.sdk.utils.XORCipher

import unnamed.SecurityUtil

val EndPoint.contentType: String
    get() = if (this.encrypt) "application/octet-stream" else "application/json"

fun EndPoint.getPayload(body: String): String {
    return if (this.encrypt) SecurityUtil.encrypt(body, XORCipher.secretKey)!! else body
}
