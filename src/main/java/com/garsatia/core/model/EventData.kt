/*
 * Holds an event name plus an optional ordered property map. It is serializable through kotlinx,
 * with a custom serializer for the map, and parcelable by hand. writeToParcel writes the name and
 * then the map, and CREATOR reads them back in that same order.
 */
package com.garsatia.core.model

import android.os.Parcel
import android.os.Parcelable
import app.util.LinkedHashMapParceler
import com.garsatia.core.util.serializaers.PropertiesSerializer
import kotlinx.serialization.Serializable

@Serializable
data class EventData(val eventName: String, @Serializable(PropertiesSerializer::class) val properties: LinkedHashMap<String, Any?>?) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventName)
        // When properties is null, the safe call yields null and the elvis branch writes a null
        // map instead.
        with(LinkedHashMapParceler) { properties?.write(parcel, flags) } ?: parcel.writeMap(null)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventData> {
            override fun createFromParcel(parcel: Parcel): EventData =
                EventData(parcel.readString()!!, LinkedHashMapParceler.create(parcel))
            override fun newArray(size: Int): Array<EventData?> = arrayOfNulls(size)
        }
    }
}
