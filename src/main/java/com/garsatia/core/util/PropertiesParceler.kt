/*
 * Parcelize adapter for property maps: it writes the map with writeMap and rebuilds it on read
 * into a new LinkedHashMap. Each key is cast to String, so a non-String key throws
 * ClassCastException.
 */
package com.garsatia.core.util

import android.os.Parcel
import kotlinx.parcelize.Parceler

object PropertiesParceler : Parceler<LinkedHashMap<String, Any>> {
    override fun create(parcel: Parcel): LinkedHashMap<String, Any> {
        val output: LinkedHashMap<String, Any> = LinkedHashMap()
        (parcel.readHashMap(LinkedHashMap::class.java.classLoader))?.forEach {
            output[(it.key as String)] = it.value
        }
        return output
    }

    override fun LinkedHashMap<String, Any>.write(parcel: Parcel, flags: Int) {
        parcel.writeMap(this)
    }
}
