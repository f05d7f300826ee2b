/*
 * Checks that the OkHttp client built by React Native's OkHttpClientProvider carries TrustKit
 * pinning. The client must have TrustKit's pinning interceptor and trust manager, keep React's
 * cookie jar container, and not follow redirects.
 */
package com.dorvovio

import com.datatheorem.android.trustkit.pinning.OkHttp3Helper
import com.datatheorem.android.trustkit.pinning.OkHttp3PinningInterceptor
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.modules.network.ReactCookieJarContainer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SSLPinnerFactoryTest {
    @Test
    fun reactNativeClientsArePinnedByTrustKit() {
        val client = OkHttpClientProvider.createClient()
        // single() also fails if any other interceptor is present.
        assertTrue(client.interceptors.single() is OkHttp3PinningInterceptor)
        // assertSame requires the very trust manager instance that TrustKit's helper returns, not
        // just an equal one.
        assertSame(OkHttp3Helper.getTrustManager(), client.x509TrustManager)
        assertTrue(client.cookieJar is ReactCookieJarContainer)
        assertFalse(client.followRedirects)
    }
}
