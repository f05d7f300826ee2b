/*
 * Stores a fixed count of nullable values by index, all starting null; the size never changes
 * after construction.
 */
package com.obrelia.sdk.singleton

import com.obrelia.sdk.utility.SkipGenerated

@SkipGenerated
class FakeSparseArray(size: Int) {
	private val dataBacking : Array<Any?> = arrayOfNulls(size)

	fun valueAt(index: Int) : Any? {
		return dataBacking[index]
	}

	fun put(index : Int, any: Any?) {
		dataBacking[index] = any
	}

	fun size() : Int {
		return dataBacking.size
	}
}
