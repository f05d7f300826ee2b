package com.garsatia.core.util.encoderdecoder

import kotlinx.serialization.StringFormat
import kotlinx.serialization.json.Json

/**
 * The JSON formats for request bodies, worker data and server errors.
 */
object EncoderDecoder {
    val encoderFormatter: StringFormat = Json { encodeDefaults = true }

    val decoderFormatter: StringFormat = Json { ignoreUnknownKeys = true }
}
