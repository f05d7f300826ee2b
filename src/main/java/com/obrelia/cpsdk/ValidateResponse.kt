/*
 * Carries a JSON reply parsed by Gson, with @SerializedName mapping keys like ReturnCode onto
 * nullable properties, and splits name at its first space.
 */
package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

data class ValidateResponse(
    @SerializedName("online_bank_transaction_id") val onlineBankTransactionId: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val address1: String? = null,
    val address2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    @SerializedName("bank_rt") val bankRt: String? = null,
    @SerializedName("bank_acct") val bankAcct: String? = null,
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Error") val error: String? = null,
) {

    /**
     * "Ann Marie Lee" gives "Ann"; a name without a space is returned whole.
     */
    fun getFirstName(): String? = name?.let {
        if (it.contains(" ")) it.split(" ".toRegex(), 2).first() else name
    }

    /**
     * The two-part split keeps the rest joined: "Ann Marie Lee" gives "Marie Lee".
     */
    fun getLastName(): String? = name?.let {
        if (it.contains(" ")) it.split(" ".toRegex(), 2).last() else name
    }

}
