/*
 * Builds the OkHttp client for React Native's network module, routing TLS through TrustKit's
 * socket factory and trust manager and adding its pinning interceptor to every request.
 */
package com.dorvovio

import com.datatheorem.android.trustkit.pinning.OkHttp3Helper
import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

// Network client for React Native with TrustKit certificate pinning
class SSLPinnerFactory : OkHttpClientFactory {
    override fun createNewNetworkModuleClient(): OkHttpClient {
        // Neither HTTP nor HTTPS redirects are followed, so 3xx responses reach the caller as they
        // are; each timeout is 30 seconds, and cookies go through React Native's cookie container.
        val builder = OkHttpClient.Builder()
            .sslSocketFactory(OkHttp3Helper.getSSLSocketFactory(), OkHttp3Helper.getTrustManager())
            .addInterceptor(OkHttp3Helper.getPinningInterceptor())
            .followRedirects(false)
            .followSslRedirects(false)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .cookieJar(ReactCookieJarContainer())

        return builder.build()
    }
}
