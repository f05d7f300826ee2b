/*
 * Carries thirty nullable text values for one payment through Android's Parcel mechanism, so the
 * object can cross Intents, Bundles or process boundaries. writeToParcel flattens the values in a
 * fixed order, and the nested Creator rebuilds the object by reading them back in that same order.
 * The static CREATOR field is how the platform finds that Creator.
 */
package com.obrelia.cpsdk

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property is a nullable String, so a null in any field is kept as null through writing and
 * reading.
 */
data class TeleCheckDetails(
        val accessId: String?,
        val amount: String?,
        val cancelUrl: String?,
        val currency: String?,
        val description: String?,
        val merchantId: String?,
        val merchantReference: String?,
        val paymentType: String?,
        val requestSignature: String?,
        val returnUrl: String?,
        val transactionId: String?,
        val tckResponseCode: String?,
        val approvalCode: String?,
        val displayText: String?,
        val sequenceId: String?,
        val ecaOfferCode: String?,
        val achTransactionStatus: String?,
        val dateTime: String?,
        val denialRecordNumber: String?,
        val responseMessageMisc: String?,
        val returnCheckFee: String?,
        val returnCheckNote: String?,
        val key: String?,
        val keyCode: String?,
        val onlineBankTransactionId: String?,
        val pinData: String?,
        val recurringPayment: String?,
        val creditDebitIndicator: String?,
        val gpsState: String?,
        val merchantTransactionId: String?


) : Parcelable {

    /**
     * Writes the thirty fields as strings, nulls included, in constructor order; flags is not
     * used. Parcels carry no field names, so this order is the only link to createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
       dest.apply {
           writeString(accessId)
           writeString(amount)
           writeString(cancelUrl)
           writeString(currency)
           writeString(description)
           writeString(merchantId)
           writeString(merchantReference)
           writeString(paymentType)
           writeString(requestSignature)
           writeString(returnUrl)
           writeString(transactionId)
           writeString(tckResponseCode)
           writeString(approvalCode)
           writeString(displayText)
           writeString(sequenceId)
           writeString(ecaOfferCode)
           writeString(achTransactionStatus)
           writeString(dateTime)
           writeString(denialRecordNumber)
           writeString(responseMessageMisc)
           writeString(returnCheckFee)
           writeString(returnCheckNote)
           writeString(key)
           writeString(keyCode)
           writeString(onlineBankTransactionId)
           writeString(pinData)
           writeString(recurringPayment)
           writeString(creditDebitIndicator)
           writeString(gpsState)
           writeString(merchantTransactionId)

       }
    }

    /**
     * Returns 0 because no property is a file descriptor or any other special object; all of them
     * are strings.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<TeleCheckDetails> {
        /**
         * Kotlin evaluates arguments left to right, so the first readString fills accessId and the
         * thirtieth fills merchantTransactionId. If one side gains, loses or swaps a field, every
         * later value shifts silently; swapping amount and currency in only one place would put
         * the currency into amount.
         */
        override fun createFromParcel(parcel: Parcel): TeleCheckDetails {
            return TeleCheckDetails(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()

            )
        }

        /**
         * Returns an array of the requested length holding only nulls; a size of 0 gives an empty
         * array.
         */
        override fun newArray(size: Int): Array<TeleCheckDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeleCheckDetails> = Creator()
    }
}
