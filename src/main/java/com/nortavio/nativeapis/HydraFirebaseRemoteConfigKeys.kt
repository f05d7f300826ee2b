package com.nortavio.nativeapis

/**
 *Keys for Firebase RemoteConfig that are to be used by Hydra.
 *
 * @property keyForAccountId key for Hydra account id in firebase remote config
 * @property keyForBaseURL key for Hydra base URL in firebase remote config
 * @property keyForSsl key for Hydra ssl public key in firebase remote config
 * @property keyForRemoteDebugLevel key for Hydra remote log level in firebase remote config
 */
class HydraFirebaseRemoteConfigKeys(keyForAccountId: String, keyForBaseURL: String, keyForSsl: String, keyForRemoteDebugLevel: String) {
    /**
     * The constructor and the mutable properties do no validation. Only Builder.build() rejects
     * missing keys, so a direct call, like the default value in HydraInitializer, is accepted as
     * given.
     */
    var keyForAccountId = keyForAccountId
    var keyForBaseURL = keyForBaseURL
    var keyForSsl = keyForSsl
    var keyForRemoteDebugLevel = keyForRemoteDebugLevel

    /**
     * Builder for HydraFirebaseRemoteConfigKeys
     * @param keyForAccountId key for Hydra account id in firebase remote config
     * @param keyForSsl key for Hydra ssl public key in firebase remote config
     * @param keyForBaseURL key for Hydra base URL in firebase remote config
     * @param keyForRemoteDebugLevel key for Hydra remote log level in firebase remote config
     */
    data class Builder(
        private var keyForAccountId: String? = null,
        private var keyForBaseURL: String? = null,
        private var keyForSsl: String? = null,
        private var keyForRemoteDebugLevel: String? = null,
    ) {
        /**
         * Each setter returns this builder so calls can be chained. Calling a setter again
         * overwrites the earlier value.
         */
        fun keyForAccountId(keyForAccountId: String) = apply { this.keyForAccountId = keyForAccountId }

        /**
         * @param keyForBaseURL key for Hydra base url in firebase remote config
         */
        fun keyForBaseURL(keyForBaseURL: String) = apply { this.keyForBaseURL = keyForBaseURL }

        /**
         * @param keyForSsl key for Hydra ssl in firebase remote config
         */
        fun keyForSsl(keyForSsl: String) = apply { this.keyForSsl = keyForSsl }

        /**
         * @param keyForRemoteDebugLevel key for Hydra remote log level in firebase remote config
         */
        fun keyForRemoteDebugLevel(keyForRemoteDebugLevel: String) = apply { this.keyForRemoteDebugLevel = keyForRemoteDebugLevel }

        /**
         * Fields are checked in declaration order, and the first null or empty one throws. An
         * empty string counts as missing, but a whitespace-only key passes.
         */
        @Throws(IllegalArgumentException::class)
        fun build() = HydraFirebaseRemoteConfigKeys(
            keyForAccountId = keyForAccountId.takeIf { !it.isNullOrEmpty() } ?: throw IllegalArgumentException("Key for Account id is required"),
            keyForBaseURL = keyForBaseURL.takeIf { !it.isNullOrEmpty() } ?: throw IllegalArgumentException("Key forBase URL is required"),
            keyForSsl = keyForSsl.takeIf { !it.isNullOrEmpty() } ?: throw IllegalArgumentException("Key for SSL  is required"),
            keyForRemoteDebugLevel = keyForRemoteDebugLevel.takeIf { !it.isNullOrEmpty() } ?: throw IllegalArgumentException("Key for Remote Debug Level is required")

        )
    }
}
