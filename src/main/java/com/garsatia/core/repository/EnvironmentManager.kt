package com.garsatia.core.repository

import java.net.URLEncoder

object EnvironmentManager {

    private const val PUBLISHABLE_KEY = "publishable_key_"
    private const val LIVE = "live"
    private const val TEST = "test"
    // Setting: the Garsatia server stand-in on this machine (stubs/servers, port 8731).
    private const val API_URL = "http://127.0.0.1:8731/v2/"
    private const val UTF8 = "UTF-8"
    private const val BEFORE_API_KEY_INDEX = 2

    fun getApiUrl(apiKey: String): String {
        var baseUrl = API_URL
        // Look up API Key format for environment differentiation
        // Strip out the "publishable_key_"
        if (apiKey.startsWith(PUBLISHABLE_KEY)) {
            var expandedKey = apiKey.substring(PUBLISHABLE_KEY.length)
            // Split on delimiter "_"
            val keyParts = expandedKey.split("_")
            val environment = keyParts.getOrNull(keyParts.size - BEFORE_API_KEY_INDEX)
            // Check for live or test, if anything else then use it as the environment host
            if (keyParts.size < BEFORE_API_KEY_INDEX ||
                environment == TEST ||
                environment == LIVE ||
                environment == null
            ) {
                return baseUrl
            }

            expandedKey = environment
            // The part is URL-encoded before it becomes the host label.
            val eUrl = expandedKey.encodeURL()

            baseUrl = "https://$eUrl.garsatia.click/v2/"
        }
        return baseUrl
    }

    private fun String.encodeURL(): String {
        return URLEncoder.encode(this, UTF8)
    }
}
