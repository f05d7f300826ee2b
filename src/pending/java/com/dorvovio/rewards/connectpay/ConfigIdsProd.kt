/*
 * Holds the production counterpart of each ConfigIdsDev entry, and setupSdk tests both enums
 * whichever environment is requested.
 */
package com.dorvovio.rewards.connectpay

enum class ConfigIdsProd(val configId: String) {
    AccountValidations("YOUR_PROD_ACCOUNT_VALIDATIONS_CONFIG_ID"),
    BankOnly("YOUR_PROD_BANK_ONLY_CONFIG_ID"),
    CloseAccount("YOUR_PROD_CLOSE_ACCOUNT_CONFIG_ID"),
    EnrollmentBothOption("YOUR_PROD_ENROLLMENT_BOTH_OPTION_CONFIG_ID"),
    ManualDeposit("YOUR_PROD_MANUAL_DEPOSIT_CONFIG_ID"),
    ManualDepositWithAccountField("YOUR_PROD_MANUAL_DEPOSIT_WITH_ACCOUNT_FIELD_CONFIG_ID"),
    ManualOnly("YOUR_PROD_MANUAL_ONLY_CONFIG_ID"),
    UpdateEnrollment("YOUR_PROD_UPDATE_ENROLLMENT_CONFIG_ID");

    /**
     * Yields configId itself instead of the entry name, which is what the string comparisons in
     * setupSdk rely on.
     */
    override fun toString(): String = configId;
}
