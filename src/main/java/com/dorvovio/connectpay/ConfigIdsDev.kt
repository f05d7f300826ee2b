/*
 * Each constant holds the exact string that RNConnectPayModule.setupSdk compares with its configId
 * option to choose a workflow; toString returns that string, so the constants can serve directly
 * as when-branch values.
 */
package com.dorvovio.connectpay

// ConnectPay configuration ids for the development environment
enum class ConfigIdsDev(val configId: String) {
    ManualOnly("<DEV_MANUAL_ONLY_CONFIG_ID>"),
    UpdateEnrollment("<DEV_UPDATE_ENROLLMENT_CONFIG_ID>"),
    ManualDepositWithAccountField("<DEV_MANUAL_DEPOSIT_WITH_ACCOUNT_FIELD_CONFIG_ID>"),
    BankOnly("<DEV_BANK_ONLY_CONFIG_ID>"),
    AccountValidations("<DEV_ACCOUNT_VALIDATIONS_CONFIG_ID>"),
    CloseAccount("<DEV_CLOSE_ACCOUNT_CONFIG_ID>"),
    ManualDeposit("<DEV_MANUAL_DEPOSIT_CONFIG_ID>"),
    EnrollmentBothOption("<DEV_ENROLLMENT_BOTH_OPTION_CONFIG_ID>");

    override fun toString(): String = configId
}
