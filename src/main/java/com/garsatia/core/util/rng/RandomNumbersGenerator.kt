/*
 * Each call builds a new SHA1PRNG generator, supplementing its seed with 32 bytes from a second
 * generator's generateSeed. getSomeBytes fills an array of the requested size from such a
 * generator.
 */
package com.garsatia.core.util.rng

import java.security.SecureRandom

class RandomNumbersGenerator : RandomNumbersGeneratorContract {
    companion object {
        private const val NUM_OF_BYTES = 32
    }

    override fun generateSeededSecureRandom(): SecureRandom {
        // Locks on this object, so concurrent calls on one instance build generators one at a
        // time.
        synchronized(this) {
            val originalRandom = SecureRandom.getInstance("SHA1PRNG")
            originalRandom.nextBytes(ByteArray(NUM_OF_BYTES)) // Initialize generator
            val seeds = originalRandom.generateSeed(NUM_OF_BYTES) // Read some freshly seeded bytes

            val newRandom = SecureRandom.getInstance("SHA1PRNG")
            newRandom.nextBytes(ByteArray(NUM_OF_BYTES)) // Initialize generator
            newRandom.setSeed(seeds) // Supplement the new generator's seed with the fresh bytes

            return newRandom
        }
    }

    override fun getSomeBytes(size: Int): ByteArray {
        val random = generateSeededSecureRandom()
        // A size of 0 gives an empty array, while a negative size makes ByteArray throw.
        val bytes = ByteArray(size)
        random.nextBytes(bytes)
        return bytes
    }
}
