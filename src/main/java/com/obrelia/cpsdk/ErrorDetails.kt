/*
 * Holds one error's code, field and reason and makes it Parcelable; writeToParcel and
 * createFromParcel must keep the same order: code flag, code if present, field, reason.
 */
package com.obrelia.cpsdk

import android.os.Parcel
import android.os.Parcelable

data class ErrorDetails(val errorCode: Int?,
                        val errorField: String?,
                        val errorReason: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A presence flag precedes the nullable error code
        if (errorCode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(errorCode)
        }
        dest.writeString(errorField)
        dest.writeString(errorReason)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ErrorDetails> {
        /**
         * Reads the flag first; 0 means null, otherwise the next int is the code. Example: code 42
         * is written as 1 then 42.
         */
        override fun createFromParcel(parcel: Parcel): ErrorDetails = ErrorDetails(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString())

        override fun newArray(size: Int): Array<ErrorDetails?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Exposed as a static field, which the Parcelable contract needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorDetails> = Creator()
    }
}
