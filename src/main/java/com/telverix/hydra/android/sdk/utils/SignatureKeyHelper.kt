package com.telverix.hydra.android.sdk.utils

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

/**
 * SHA-256 fingerprints (hex pairs joined by ':') of the certificates the app is signed with.
 */
internal object SignatureKeyHelper {

    @Suppress("DEPRECATION")
    fun getApplicationSignature(context: Context): List<String> =
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty().map { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString(":") { "%02X".format(it) }
        }
}
