/*
 * Parcelize adapter for LinkedHashMap<String, Any?>: write stores the map with writeMap, and
 * create reads a plain map back and copies its entries into a new LinkedHashMap.
 */
package app.util

import android.os.Build
import android.os.Parcel
import kotlinx.parcelize.Parceler

@Suppress("UNCHECKED_CAST")
object LinkedHashMapParceler : Parceler<LinkedHashMap<String, Any?>> {

  override fun create(parcel: Parcel): LinkedHashMap<String, Any?> {
    val output = LinkedHashMap<String, Any?>()
    val raw: Map<*, *>? = if (Build.VERSION.SDK_INT >= 33) {
      parcel.readHashMap(LinkedHashMap::class.java.classLoader, String::class.java, Any::class.java)
    } else {
      parcel.readHashMap(LinkedHashMap::class.java.classLoader)
    }
    // If the read gives null, the result is an empty map; each key is cast to String.
    raw?.forEach { (k, v) -> output[k as String] = v }
    return output
  }

  override fun LinkedHashMap<String, Any?>.write(parcel: Parcel, flags: Int) {
    parcel.writeMap(this)
  }

}
