/*
 * Serializes a FakeSparseArray for Gson as a JSON array of its non-null slots, in index order,
 * each one converted through the serialization context.
 */
package com.obrelia.sdk.singleton

import com.obrelia.sdk.utility.SkipGenerated
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

// extend JsonSerializer<FakeSparseArray>
@SkipGenerated
class FakeSparseArrayAdapter : JsonSerializer<FakeSparseArray> {
	override fun serialize(sparseArray: FakeSparseArray, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {

		val array = JsonArray()
		val values = ArrayList<Any?>(sparseArray.size())
		(0 until sparseArray.size()).mapTo(values) { sparseArray.valueAt(it) }
		values.forEach {
			// Null slots are dropped, so positions shift: slots [a, null, b] become [a, b].
			it?.let {
				array.add(context.serialize(it))
			}
		}
		return array
	}
}
