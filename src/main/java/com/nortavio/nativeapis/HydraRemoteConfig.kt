package com.nortavio.nativeapis

/**
 * Keys for remote config on HydraPlatform
 * @property accountId Hydra account id assigned
 * @property baseURL Hydra base url assigned
 * @property sslPublicKey Hydra ssl public key assigned
 * @property remoteDebugLevel Remote debug level
 */
class HydraRemoteConfig(accountId: String, baseURL: String, sslPublicKey: String, remoteDebugLevel: Int) {
    /**
     * The constructor and the mutable properties do no validation. Only Builder.build() checks
     * required values.
     */
    var accountId = accountId
    var baseURL = baseURL
    var sslPublicKey = sslPublicKey
    var remoteDebugLevel = remoteDebugLevel

    /**
     * Builder for HydraRemoteConfig
     * @param accountId Hydra account id assigned
     * @param baseURL Hydra base url assigned
     * @param sslPublicKey Hydra ssl public key assigned
     * @param remoteDebugLevel Remote debug level
     */
    data class Builder(
        private var accountId: String? = null,
        private var baseURL: String? = null,
        private var sslPublicKey: String? = null,
        private var remoteDebugLevel: Int? = 0
    ) {
        /**
         * Each setter returns this builder for chaining, and a repeated call overwrites the
         * earlier value.
         */
        fun accountId(accountId: String) = apply { this.accountId = accountId }

        /**
         * @param baseURL Hydra base url assigned
         */
        fun baseURL(baseURL: String) = apply { this.baseURL = baseURL }

        /**
         * @param sslPublicKey Hydra ssl public key assigned
         */
        fun sslPublicKey(sslPublicKey: String) = apply { this.sslPublicKey = sslPublicKey }

        /**
         * @param remoteDebugLevel Remote debug level
         */
        fun remoteDebugLevel(remoteDebugLevel: Int) = apply { this.remoteDebugLevel = remoteDebugLevel }

        /**
         * The string fields are checked in order, and the first null or empty one throws.
         * remoteDebugLevel is 0 when never set and gets no range check. The !! fails only if null
         * was passed to the Builder constructor.
         */
        @Throws(IllegalArgumentException::class)
        fun build() = HydraRemoteConfig(
            accountId = accountId.takeIf { !it.isNullOrEmpty() } ?: throw IllegalArgumentException("Account id is required"),
            baseURL = baseURL.takeIf { !it.isNullOrEmpty() } ?: throw IllegalArgumentException("Base URL is required"),
            sslPublicKey = sslPublicKey.takeIf { !it.isNullOrEmpty() } ?: throw IllegalArgumentException("SSL Public Key is required"),
            remoteDebugLevel = remoteDebugLevel!!
        )
    }
}
