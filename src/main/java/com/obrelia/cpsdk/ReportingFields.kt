/*
 * Parcelable trio of optional reporting strings that are written and read back purely by position.
 */
package com.obrelia.cpsdk

import android.os.Parcel
import android.os.Parcelable

data class ReportingFields(
    var reportingField1: String?,
    var reportingField3: String?,
    var reportingField2: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order is field 1, field 3, field 2, which matches the constructor's parameter
        // order, so createFromParcel passes the strings straight through. Reordering only one side
        // would swap fields 2 and 3.
        dest.writeString(reportingField1)
        dest.writeString(reportingField3)
        dest.writeString(reportingField2)
    }

    companion object CREATOR : Parcelable.Creator<ReportingFields> {
        override fun createFromParcel(parcel: Parcel): ReportingFields {
            return ReportingFields(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ReportingFields?> {
            return arrayOfNulls(size)
        }
    }
}
