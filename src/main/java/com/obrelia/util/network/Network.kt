/*
 * Shared network constants for OkHttp requests and clients, exposed to Java as plain static fields
 * through @JvmField.
 */
package com.obrelia.util.network

import okhttp3.ConnectionSpec
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.TlsVersion

/**
 * The JSON body type carries its charset, so string bodies built with it are encoded as UTF-8.
 */
object MediaTypes {
    @JvmField
    val JSON: MediaType = "application/json; charset=utf-8".toMediaType()
}

object Network {
    /**
     * TLS 1.2 and 1.3 with OkHttp's modern cipher suites.
     */
    @JvmField
    val defaultConnectionSpec: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
        .tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2)
        .build()
}
