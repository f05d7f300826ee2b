/*
 * Builds the OkHttp client for the SDK: buildOKHttpClient always returns getProdClient's client,
 * which uses the default certificate pinner, connection specs picked from the server URL scheme,
 * and a read timeout that depends on the environment.
 */
package com.obrelia.cpsdk.singleton

import com.obrelia.cpsdk.CPDevConstant
import com.obrelia.util.network.Network
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

fun buildOKHttpClient(): OkHttpClient {
        return getProdClient()
}

fun getProdClient(): OkHttpClient {
    // CertificatePinner.DEFAULT holds no pins, so no pinning is enforced.
    val certificatePinner = CertificatePinner.DEFAULT
    // Read timeout is 45 seconds in the test environment, 30 otherwise.
    return OkHttpClient.Builder()
            .certificatePinner(certificatePinner)
            // A plain-http server setting (the stand-in on this machine) also needs the cleartext spec.
            .connectionSpecs(if (CPDevConstant.SERVER_URL.startsWith("http:")) listOf(Network.defaultConnectionSpec, ConnectionSpec.CLEARTEXT)
                    else Collections.singletonList(Network.defaultConnectionSpec))
            .readTimeout(if (CPDevConstant.IS_TEST_ENV) 45 else 30, TimeUnit.SECONDS).build()
}
