/*
 * Converts a map of string keys to mixed values to and from a JSON object, keeping key order
 * through LinkedHashMap. Values may be strings, numbers, booleans, null or flat lists of these.
 * deserialize narrows each JSON primitive to a Kotlin type through verifyType, and serialize wraps
 * each value back into a JsonPrimitive or JsonArray and rejects anything else.
 */
package com.garsatia.core.util.serializaers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.*

/**
 * Object for converting key-value pairs of mixed types into strictly typed JSON format
 */
object PropertiesSerializer : KSerializer<LinkedHashMap<String, Any?>> {
    // Both directions go through JsonObject's serializer, so the format sees this type as a plain
    // JSON object.
    private val delegateSerializer = JsonObject.serializer()
    override val descriptor: SerialDescriptor = delegateSerializer.descriptor

    override fun deserialize(decoder: Decoder): LinkedHashMap<String, Any?> {
        val output = LinkedHashMap<String, Any?>()
        val input: Map<String, JsonElement> =
            decoder.decodeSerializableValue(delegateSerializer)
        // The results of associate and mapValues are thrown away; they only walk the entries in
        // input order so that output is filled as a side effect.
        input.entries.associate { it.key to Unit }
            .mapValues {
                // A nested object becomes null, but an array that holds an object throws
                // IllegalStateException.
                output[it.key] = when (input[it.key]) {
                    is JsonPrimitive -> verifyType(input[it.key] as JsonPrimitive)
                    is JsonArray -> {
                        (input[it.key] as JsonArray).map { item ->
                            if (item is JsonPrimitive) verifyType(item) else throw IllegalStateException(
                                "Type unsupported for element $item",
                            )
                        }
                    }
                    else -> null
                }
            }
        return output
    }

    // The checks run in a fixed order: a quoted "5" stays a String, 5 becomes an Int, 3000000000
    // fails intOrNull and becomes a Long, and 1.5 becomes a Float. JSON null matches no branch and
    // yields null.
    private fun verifyType(properties: JsonPrimitive): Any? {
        if (properties.isString) {
            return properties.content
        } else if (properties.intOrNull != null) {
            return properties.int
        } else if (properties.booleanOrNull != null) {
            return properties.boolean
        } else if (properties.longOrNull != null) {
            return properties.long
        } else if (properties.floatOrNull != null) {
            return properties.float
        } else if (properties.doubleOrNull != null) {
            return properties.double
        }
        return null
    }

    override fun serialize(
        encoder: Encoder,
        value: LinkedHashMap<String, Any?>,
    ) {
        val output = value.mapValues {
            // A null value matches the nullable Number? branch first and is written as JSON null;
            // maps and other types throw IllegalStateException.
            when (it.value) {
                is Number? -> JsonPrimitive(it.value as Number?)
                is String? -> JsonPrimitive(it.value as String?)
                is Boolean? -> JsonPrimitive(it.value as Boolean?)
                is List<*> -> {
                    val list = (it.value as List<*>).map { item: Any? ->
                        when (item) {
                            is Number? -> JsonPrimitive(item)
                            is String? -> JsonPrimitive(item)
                            is Boolean? -> JsonPrimitive(item)
                            else -> throw IllegalStateException("Unsupported type $item")
                        }
                    }
                    JsonArray(list)
                }
                else -> throw IllegalStateException("Unsupported type ${it.value}")
            }
        }
        return encoder.encodeSerializableValue(delegateSerializer, JsonObject(output))
    }
}
