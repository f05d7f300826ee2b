package com.obrelia.cpsdk

import android.os.Parcel
import android.os.Parcelable

/**
 * Security question presented to the user for authentication.
 * @param securityQuestion Question to be presented to the user to answer for their authentication.
 * @param securityQuestionId Unique identifier for the security question.
 */
data class SqnA(var securityQuestion: String?,
                var securityQuestionId: String?) : Parcelable {

    /**
     * The write order must match createFromParcel: question first, then id.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(securityQuestion)
        dest.writeString(securityQuestionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Object creator for Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<SqnA> {
        override fun createFromParcel(parcel: Parcel): SqnA {
            // Reads follow the writeToParcel order; swapping them would exchange question and id.
            return SqnA(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SqnA?> {
            return arrayOfNulls(size)
        }
    }
}
