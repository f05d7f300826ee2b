/*
 * Carries the message of a failed card validation to an EncryptCallback; it can be sent through a
 * Parcel or serialized with kotlinx.serialization.
 */
package com.garsatia.cardEncryption.model

import android.os.Parcel
import android.os.Parcelable

import kotlinx.serialization.Serializable

@Serializable
data class EncryptError(
    val message: String?
) :  Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The single nullable string is read back by Creator.createFromParcel, so a null message
        // survives the round trip.
        dest.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<EncryptError> {
        override fun createFromParcel(parcel: Parcel): EncryptError {
            return EncryptError(parcel.readString())
        }

        override fun newArray(size: Int): Array<EncryptError?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EncryptError> = Creator()
    }
}
