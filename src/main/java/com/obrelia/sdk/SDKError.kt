/*
 * Carries an SDK error code and message through Android parcels, writing both as strings and
 * reading them back in the same order.
 */
package com.obrelia.sdk

import android.os.Parcel
import android.os.Parcelable

data class SDKError(
    val code: SDKErrorCode,
    val message: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code.name)
        dest.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<SDKError> {
        override fun createFromParcel(parcel: Parcel): SDKError {
            // Reads must follow the write order; valueOf throws if the stored name matches no enum
            // constant.
            return SDKError(SDKErrorCode.valueOf(parcel.readString()!!), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SDKError?> {
            return arrayOfNulls(size)
        }
    }
}
