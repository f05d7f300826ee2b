/*
 * Looks up the platform's default X509TrustManager through a TrustManagerFactory that uses the
 * default algorithm.
 */
package com.telverix.hydra.android.sdk.network

import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal object SSLTrustManager {
    /**
     * Returns the system default trust manager.
     */
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    internal fun getX509TrustManager(): X509TrustManager? {
        val factory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system default trusted certificates.
        factory.init(null as KeyStore?)
        val trustManagers = factory.trustManagers
        for (trustManager in trustManagers) {
            if (trustManager is X509TrustManager) {
                return trustManager
            }
        }
        // Reached only if the factory offers no X509TrustManager, so callers must handle null.
        return null
    }
}
