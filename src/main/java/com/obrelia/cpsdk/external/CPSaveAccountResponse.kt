/*
 * Parcelable result of saving an account: a reference token plus optional payment type.
 */
package com.obrelia.cpsdk.external

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class CPSaveAccountResponse(
        val type: PaymentType?,
        val token: ReferenceToken
): Parcelable
