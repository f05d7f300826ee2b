/*
 * Builds session identifiers from 10 bytes drawn from an injected random generator, turns them
 * into a hex string, and logs each id at debug level.
 */
package com.garsatia.core.util.session

import com.garsatia.core.util.ByteUtils
import com.garsatia.core.util.logging.LogWrapper
import com.garsatia.core.util.rng.RandomNumbersGeneratorContract
import javax.inject.Inject

internal class SessionGenerator @Inject
constructor(
    private val randomNumbersGenerator: RandomNumbersGeneratorContract,
) : SessionFactoryContract {
    companion object {
        /**
         * The fallback string is used when the class has no canonical name.
         */
        private val TAG = SessionGenerator::class.java.canonicalName ?: "SessionGenerator"
    }

    // Session id is 10 random bytes rendered as a hex string
    override fun generateSession(): String =
        ByteUtils.bytesToHexString(randomNumbersGenerator.getSomeBytes(10))
            .also { LogWrapper.d(TAG, "Session Id = $it") }
}
