/*
 * Produces the device Fingerprint; the call suspends, so callers need a coroutine.
 */
package com.garsatia.core.util.fingerprint

import com.garsatia.core.model.Fingerprint

interface FingerprintFactoryContract {
    suspend fun generateFingerprint(): Fingerprint
}
