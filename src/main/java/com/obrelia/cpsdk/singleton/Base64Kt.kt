/*
 * Builds a Base64Provider backed by Android's Base64 with the NO_WRAP flag, so encoded strings
 * contain no line breaks.
 */
package com.obrelia.cpsdk.singleton

import android.util.Base64

fun buildBase64Provider(): Base64Provider {
    return object : Base64Provider {
        override fun encodeToString(byteArray: ByteArray): String {
            return Base64.encodeToString(byteArray, Base64.NO_WRAP)
        }

        override fun decode(string: String): ByteArray {
            return Base64.decode(string, Base64.NO_WRAP)
        }
    }
}
