/*
 * Carries an account record across Android parcels, made of four strings, six optional nested
 * objects and three optional lists. writeToParcel writes the strings first, then each nested
 * object behind a presence flag, then each list as a flag, a count and its items.
 * Creator.createFromParcel reads the same fields back in that same order. Any change to the field
 * order on one side must be made on the other side too.
 */
package com.obrelia.cpsdk

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

/**
 * Every property is a nullable var, so any field can be null both when written and when read back;
 * each nested type must supply its own writeToParcel and a CREATOR.
 */
data class AccountWithDetails(var accountStatusDesc: String?, var type: String?, var accountStatus: String?, var fdAccountID: String?, var genericFlags: GenericFlags?, var userIdentificationDetails: UserIdentificationDetails?, var userAddressDetails: UserAddressDetails?, var userDetails: UserDetails?, var genericCodes: GenericCodes?, var reportingFields: ReportingFields?, var sqnA: List<SqnA>?, var userPhone: List<UserPhone>?, var accountValidationDetails: List<AccountValidationDetails>?) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountWithDetails> = Creator()
    }

    class Creator : Parcelable.Creator<AccountWithDetails> {
        /**
         * A Parcel holds no field names, so each read takes the next value in sequence; reading
         * one field out of turn shifts every later read.
         */
        override fun createFromParcel(parcel: Parcel): AccountWithDetails {
            val accountStatusDesc = parcel.readString()
            val type = parcel.readString()
            val accountStatus = parcel.readString()
            val fdAccountID = parcel.readString()

            // Kotlin evaluates arguments left to right, so these reads follow the constructor's
            // parameter order, which matches the order in writeToParcel.
            return AccountWithDetails(
                accountStatusDesc,
                type,
                accountStatus,
                fdAccountID,
                // genericFlags
                if (parcel.readInt() == 0) {
                    // A flag of 0 means the field was null; no object data follows it in the
                    // parcel.
                    null
                } else {
                    // The nested object's fields follow the flag directly, with no class name
                    // written, so the reader must pick the type itself.
                    parcelableCreator<GenericFlags>().createFromParcel(parcel)
                },
                // userIdentificationDetails
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<UserIdentificationDetails>().createFromParcel(parcel)
                },
                // userAddressDetails
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<UserAddressDetails>().createFromParcel(parcel)
                },
                // userDetails
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<UserDetails>().createFromParcel(parcel)
                },
                // genericCodes
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<GenericCodes>().createFromParcel(parcel)
                },
                // reportingFields
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcelableCreator<ReportingFields>().createFromParcel(parcel)
                },
                // sqnA
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // List(n) runs the lambda n times in order, so a count of 2 reads two SqnA
                    // values back to back; a count of 0 gives an empty list, which stays different
                    // from null.
                    List(parcel.readInt()) {
                        parcelableCreator<SqnA>().createFromParcel(parcel)
                    }
                },
                // userPhone
                if (parcel.readInt() == 0) {
                    null
                } else {
                    List(parcel.readInt()) {
                        parcelableCreator<UserPhone>().createFromParcel(parcel)
                    }
                },
                // accountValidationDetails
                if (parcel.readInt() == 0) {
                    null
                } else {
                    List(parcel.readInt()) {
                        parcelableCreator<AccountValidationDetails>().createFromParcel(parcel)
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<AccountWithDetails?> {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // 0 states that no file descriptors are written into the parcel.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.accountStatusDesc)
        dest.writeString(this.type)
        dest.writeString(this.accountStatus)
        dest.writeString(this.fdAccountID)

        // genericFlags
        if (this.genericFlags == null) {
            // 0 tells the reader to return null and skip reading an object.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The nested object writes its own fields inline, right after the flag of 1.
            this.genericFlags!!.writeToParcel(dest, flags)
        }

        // userIdentificationDetails
        if (this.userIdentificationDetails == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.userIdentificationDetails!!.writeToParcel(dest, flags)
        }
        // userAddressDetails
        if (this.userAddressDetails == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.userAddressDetails!!.writeToParcel(dest, flags)
        }

        // userDetails
        if (this.userDetails == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.userDetails!!.writeToParcel(dest, flags)
        }

        // genericCodes
        if (this.genericCodes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.genericCodes!!.writeToParcel(dest, flags)
        }

        // reportingFields
        if (this.reportingFields == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.reportingFields!!.writeToParcel(dest, flags)
        }
        // sqnA
        if (this.sqnA == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count goes before the items so the reader knows how many to read; a three-item
            // list is written as 1, 3, then three items, and an empty list as 1, 0.
            dest.writeInt(this.sqnA!!.count())
            this.sqnA!!.forEach { item ->
                item.writeToParcel(dest, flags)
            }
        }

        // userPhone
        if (this.userPhone == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.userPhone!!.count())
            this.userPhone!!.forEach { item ->
                item.writeToParcel(dest, flags)
            }
        }

        // accountValidationDetails
        if (this.accountValidationDetails == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // This is the last block written, so it must stay the last block read in
            // createFromParcel.
            dest.writeInt(this.accountValidationDetails!!.count())
            this.accountValidationDetails!!.forEach { item ->
                item.writeToParcel(dest, flags)
            }
        }
    }
}
