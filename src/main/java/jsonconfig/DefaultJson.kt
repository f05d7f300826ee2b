package jsonconfig

import kotlinx.serialization.json.Json

private val json = Json { encodeDefaults = true }

/** The JSON format of the card encryption models. */
fun defaultJson(): Json = json
