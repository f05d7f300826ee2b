/*
 * Lets the platform trust manager validate and rebuild an HTTPS connection's certificate chain,
 * then accepts it only if some certificate's public-key SHA-256 hash matches a given pin.
 * Otherwise it throws an SSLException subtype.
 */
package com.telverix.hydra.android.sdk.network

import android.net.http.X509TrustManagerExtensions
import android.util.Base64

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException

object SSLPinValidator {

    @Throws(SSLException::class)
    fun validatePinning(trustManagerExt: X509TrustManagerExtensions, conn: HttpsURLConnection, validPins: Set<String>) {
        // Gathers one line per checked certificate, so a failure message shows the chain that was
        // tried.
        var expectedPin = ""
        try {
            val md = MessageDigest.getInstance("SHA-256")
            trustedChain(trustManagerExt, conn).forEach {
                val publicKey = it.publicKey.encoded
                md.update(publicKey, 0, publicKey.size)
                // digest() also resets md, so each key is hashed alone; pins are compared as bare
                // Base64, without the sha256/ prefix.
                val pin = Base64.encodeToString(md.digest(), Base64.NO_WRAP)
                expectedPin += "sha256/$pin : ${it.subjectDN}\n"
                if (validPins.contains(pin)) {
                    return // only need one match
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            throw SSLException(e)
        }
        throw SSLPeerUnverifiedException("Certificate pinning failure\n  Peer certificate chain:\n$expectedPin")
    }

    @Throws(SSLException::class)
    fun trustedChain(trustManagerExt: X509TrustManagerExtensions, conn: HttpsURLConnection): List<X509Certificate> {
        val serverCerts = conn.serverCertificates
        val untrustedCerts = Arrays.copyOf(serverCerts, serverCerts.size, Array<X509Certificate>::class.java)
        val host = conn.url.host
        return try {
            // Pins are checked against the chain built up to a trusted anchor, not the raw server
            // list; a rejected chain becomes SSLException.
            trustManagerExt.checkServerTrusted(untrustedCerts, "RSA", host)
        } catch (e: CertificateException) {
            throw SSLException(e)
        }
    }
}
