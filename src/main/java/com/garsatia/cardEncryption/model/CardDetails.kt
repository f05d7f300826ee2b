/*
 * Holds a raw card number, expiry month, expiry year and optional cardholder name, and derives a
 * cleaned and checked copy of them. validate runs that check, reports the copy or the error
 * message to an optional EncryptCallback, and returns the copy or null. Instances cross Android
 * component boundaries through Parcel, and toString renders them as JSON.
 */
package com.garsatia.cardEncryption.model

import android.os.Parcel
import android.os.Parcelable

import com.garsatia.cardEncryption.callback.EncryptCallback

import java.util.Calendar

import jsonconfig.defaultJson

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class CardDetails(
    val pan: String,
    val month: String,
    val year: String,
    val nameOnCard: String?
) : Parcelable {

    // Normalised copy of these details; throws IllegalArgumentException when a field is invalid
    val validCardDetails: CardDetails
        get() {
            val calendar = Calendar.getInstance()
            // Every non-digit is stripped, so "1234 5678-9012" becomes "123456789012"; if month or
            // year holds no digits, toInt throws NumberFormatException, itself an
            // IllegalArgumentException.
            val clearPan = pan.replace("\\D".toRegex(), "")
            val clearMonth = month.replace("\\D".toRegex(), "").toInt()
            val clearYear = year.replace("\\D".toRegex(), "").toInt()

            // Two-digit years are read as 20xx, e.g. "26" gives 2026; values of 100 or more are
            // kept as written.
            val year = if (clearYear < 100) clearYear + 2000 else clearYear
            val nameOnCard = nameOnCard?.trim()

            // After trimming, the name may hold only ASCII letters, hyphens, apostrophes and
            // spaces, 2 to 100 characters long.
            if (nameOnCard != null && !nameOnCard.toString().matches("[-a-zA-Z' ]{2,100}".toRegex())) {
                throw IllegalArgumentException("Illegal name on card")
            }

            if (!(clearPan.length >= 12)) {
                throw IllegalArgumentException("Pan number should be 12 or more characters")
            }

            if (clearMonth !in 1..12) {
                throw IllegalArgumentException("Month should be between 1-12")
            }

            val currentDay = calendar[Calendar.YEAR]
            // Calendar.MONTH counts from 0, so 1 is added to compare it with the 1-12 card month.
            val currentMonth = calendar[Calendar.MONTH] + 1

            // The expiry year must lie between the current year and 50 years ahead, inclusive.
            if (!(currentDay <= year && year <= currentDay + 50)) {
                throw IllegalArgumentException("Year is invalid or less than current")
            }

            // In the current year, only a month earlier than now is rejected; the current month
            // itself passes.
            if (year == currentDay && clearMonth < currentMonth) {
                throw IllegalArgumentException("Month is invalid or less than current")
            }

            return CardDetails(
                clearPan,
                clearMonth.toString(),
                year.toString(),
                nameOnCard
            )
        }

    override fun toString(): String {
        return defaultJson().encodeToString(this)
    }

    @JvmOverloads
    fun validate(listener: EncryptCallback<CardDetails>? = null): CardDetails? {
        // Any exception from the getter is caught and its message passed to the listener as an
        // EncryptError, and the caller gets null.
        try {
            val cardDetails = validCardDetails
            listener?.success(cardDetails)
            return cardDetails
        } catch (e: Exception) {
            listener?.failure(EncryptError(e.message))
        }
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in Creator.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pan)
        dest.writeString(month)
        dest.writeString(year)
        dest.writeString(nameOnCard)
    }

    class Creator : Parcelable.Creator<CardDetails> {
        override fun createFromParcel(parcel: Parcel): CardDetails {
            // The non-null assertions rely on the first three strings having been written
            // non-null; only the name may read back as null.
            return CardDetails(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CardDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android requires to rebuild Parcelable
         * objects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CardDetails> = Creator()
    }
}
