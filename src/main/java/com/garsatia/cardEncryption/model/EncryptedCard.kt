/*
 * Holds an encrypted card payload: card ciphertext, encrypted AES key, algorithm name and key
 * index. It can be turned into JSON text or passed between Android components as a Parcelable,
 * which needs the parcel write and read orders to match.
 */
package com.garsatia.cardEncryption.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import jsonconfig.defaultJson

@Serializable
data class EncryptedCard(
    val cardCiphertext: String,
    val aesKeyCiphertext: String,
    val algorithm: String,
    val keyIndex: String,
    val garsatiaSDKVersion: String = "7.0.0-ravelinandroid",
) : Parcelable {

    /**
     * Gives the JSON form of every field, including garsatiaSDKVersion.
     */
    override fun toString(): String {
        // Encoding uses the shared defaultJson settings, so the output format follows that
        // configuration.
        return defaultJson().encodeToString(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcels are read by position, so this write order must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardCiphertext)
        dest.writeString(aesKeyCiphertext)
        dest.writeString(algorithm)
        dest.writeString(keyIndex)
        dest.writeString(garsatiaSDKVersion)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EncryptedCard> = object : Parcelable.Creator<EncryptedCard> {

            // Each readString result is asserted non-null, so a parcel holding a null or too few
            // strings throws NullPointerException.
            override fun createFromParcel(parcel: Parcel) = EncryptedCard(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<EncryptedCard?> {
                return arrayOfNulls(size)
            }
        }
    }
}
