/*
 * Groups eight nullable strings named as placeholder values; being a data class, it compares by
 * value and supports copy.
 */
package com.obrelia.cpsdk

data class TncPlaceHolders(
        val additionalCost: String?,
        val eSignAckLink: String?,
        val companyName: String?,
        val merchantSupportNumber: String?,
        val revokeDays: String?,
        val teleCheckSupportNumber: String?,
        val serviceHoursOfOperation: String?,
        val originatorName: String?)
