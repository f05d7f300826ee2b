/*
 * Mirrors the development ids one-for-one; setupSdk lists both enums' ids in the same branches, so
 * a production id selects its workflow whatever environment option accompanies it.
 */
package com.dorvovio.connectpay

// ConnectPay configuration ids for the production environment
enum class ConfigIdsProd(val configId: String) {
    ManualOnly("<PROD_MANUAL_ONLY_CONFIG_ID>"),
    UpdateEnrollment("<PROD_UPDATE_ENROLLMENT_CONFIG_ID>"),
    ManualDepositWithAccountField("<PROD_MANUAL_DEPOSIT_WITH_ACCOUNT_FIELD_CONFIG_ID>"),
    BankOnly("<PROD_BANK_ONLY_CONFIG_ID>"),
    AccountValidations("<PROD_ACCOUNT_VALIDATIONS_CONFIG_ID>"),
    CloseAccount("<PROD_CLOSE_ACCOUNT_CONFIG_ID>"),
    ManualDeposit("<PROD_MANUAL_DEPOSIT_CONFIG_ID>"),
    EnrollmentBothOption("<PROD_ENROLLMENT_BOTH_OPTION_CONFIG_ID>");

    override fun toString(): String = configId
}
