/*
 * Holds an in-app trigger (event name, type, optional string attributes) and packs it into an
 * Android Parcel; writeToParcel and Creator.createFromParcel must keep one field order: name, type
 * name, presence flag, count, then key-value pairs.
 */
package com.telverix.hydra.inapp.repository.model

import android.os.Parcel
import android.os.Parcelable

data class Trigger(val eventName: String,
                   val triggerType: TriggerType,
                   val attributes: Map<String, String>? = null): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(eventName)
            // Writes the constant name, which valueOf reads back; writing value instead would fail
            // for CUSTOM, whose value is "" and which valueOf would reject.
            writeString(triggerType.name)
            if (attributes == null)
                // A 0 flag restores null on read, while an empty map writes 1 and a count of 0.
                writeInt(0)
            else {
                writeInt(1)
                writeInt(attributes.size)
                attributes.forEach { (k,v) ->
                    writeString(k)
                    writeString(v)
                }
            }
        }
    }

    class Creator: Parcelable.Creator<Trigger> {

        override fun createFromParcel(source: Parcel): Trigger {
            return source.run {
                val eventName = source.readString()!!
                val triggerType = TriggerType.valueOf(source.readString()!!)
                var attributes: MutableMap<String?, String?>? = null
                val isAttributeExists = source.readInt()
                if (isAttributeExists != 0) {
                    attributes = mutableMapOf()
                    val size = source.readInt()
                    // With size 0 the range 1..0 is empty, so the map comes back empty rather than
                    // null.
                    for(i in 1..size) {
                        val key = source.readString()
                        val value = source.readString()
                        attributes[key] = value
                    }
                }
                @Suppress("UNCHECKED_CAST")
                Trigger(eventName, triggerType, attributes as Map<String, String>?)
            }
        }

        override fun newArray(size: Int): Array<Trigger?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Trigger> = Creator()
    }

}
