/*
 * Builds a new OkHttp client on each call, with a 30-second read timeout, OkHttp's default
 * certificate pinner, and Network.defaultConnectionSpec as the only allowed connection spec.
 */
package com.pridalia.cpservicelog.network

import com.obrelia.util.network.Network
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

fun getProdClient(): OkHttpClient {
    return OkHttpClient.Builder()
        .readTimeout(30, TimeUnit.SECONDS)
        .certificatePinner(CertificatePinner.DEFAULT)
        .connectionSpecs(Collections.singletonList(Network.defaultConnectionSpec)).build()
}
