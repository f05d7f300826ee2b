/*
 * Maps each development flow to its config id string, which RNConnectPayModule.setupSdk compares
 * against the configId passed in from JavaScript.
 */
package com.dorvovio.rewards.connectpay

enum class ConfigIdsDev(val configId: String) {
    AccountValidations("YOUR_DEV_ACCOUNT_VALIDATIONS_CONFIG_ID"),
    BankOnly("YOUR_DEV_BANK_ONLY_CONFIG_ID"),
    CloseAccount("YOUR_DEV_CLOSE_ACCOUNT_CONFIG_ID"),
    EnrollmentBothOption("YOUR_DEV_ENROLLMENT_BOTH_OPTION_CONFIG_ID"),
    ManualDeposit("YOUR_DEV_MANUAL_DEPOSIT_CONFIG_ID"),
    ManualDepositWithAccountField("YOUR_DEV_MANUAL_DEPOSIT_WITH_ACCOUNT_FIELD_CONFIG_ID"),
    ManualOnly("YOUR_DEV_MANUAL_ONLY_CONFIG_ID"),
    UpdateEnrollment("YOUR_DEV_UPDATE_ENROLLMENT_CONFIG_ID");

    /**
     * Returns the bare id rather than the entry name, so the toString() equality checks in
     * setupSdk match the incoming string exactly.
     */
    override fun toString(): String = configId;
}
