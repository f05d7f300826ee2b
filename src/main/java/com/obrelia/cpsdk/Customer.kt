/*
 * Wraps one nullable customer ID for passing in an Android Parcel as a single string.
 */
package com.obrelia.cpsdk

import android.os.Parcel
import android.os.Parcelable

data class Customer(
    var fdCustomerID: String?
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Creator reads only this string back, so any new field needs matching write and read
        // order.
        dest.writeString(fdCustomerID)
    }

    class Creator: Parcelable.Creator<Customer>{
        override fun createFromParcel(parcel: Parcel): Customer {
            return Customer(parcel.readString())
        }

        override fun newArray(size: Int): Array<Customer?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Customer> = Creator()
    }
}
