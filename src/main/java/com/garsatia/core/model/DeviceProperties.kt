/*
 * Holds nullable device-check results that kotlinx.serialization can serialize and that Android
 * components can pass to each other as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order: three flags, then the installation source string, then
 * the remaining three flags. Any new field has to go in at the same position in both methods. With
 * kotlinx.serialization, installationSource appears under the key "source".
 */
package com.garsatia.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DeviceProperties(
    val isEmulator: Boolean?,
    val isRooted: Boolean?,
    val isDebuggerAttached: Boolean?,
    @SerialName("source")
    val installationSource: String?,
    val isSupportedOsVersion: Boolean?,
    val isHookedUp: Boolean?,
    val isCodeIntegrityBreached: Boolean?
) : Parcelable {

    companion object {

        // Each nullable Boolean is read as a presence flag followed by its value
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceProperties> {

            override fun createFromParcel(parcel: Parcel): DeviceProperties {
                // Kotlin evaluates named arguments in the order they are written, and this order
                // matches the write order, so reordering these lines would misread the parcel.
                return DeviceProperties(
                    isEmulator = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    isRooted = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    isDebuggerAttached = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    installationSource = parcel.readString(),
                    isSupportedOsVersion = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    isHookedUp = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    isCodeIntegrityBreached = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                )
            }


            // Parcelable.Creator requires this method; every slot of the returned array starts as
            // null.
            override fun newArray(size: Int): Array<DeviceProperties?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // A null value is written as a single 0, and any other value as 1 followed by 0 or 1. For
        // example, isEmulator = false gives the ints 1, 0, so each Boolean field takes one or two
        // ints.
        if (isEmulator == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isEmulator) 1 else 0)
        }

        if (isRooted == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isRooted) 1 else 0)
        }

        if (isDebuggerAttached == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isDebuggerAttached) 1 else 0)
        }

        // writeString encodes null by itself, so this field needs no separate presence flag.
        parcel.writeString(installationSource)

        if (isSupportedOsVersion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isSupportedOsVersion) 1 else 0)
        }

        if (isHookedUp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isHookedUp) 1 else 0)
        }

        if (isCodeIntegrityBreached == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isCodeIntegrityBreached) 1 else 0)
        }
    }
}
