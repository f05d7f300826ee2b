/*
 * Enumerates the widget kinds as constants, all spelled with a CP prefix and Widget suffix. Each
 * constant's name and ordinal come from its declaration, so renaming one changes valueOf lookups
 * and inserting one shifts the ordinals of those after it.
 */
package com.obrelia.cpsdk

enum class WidgetType {
    CPEnrollmentOptionWidget,
    CPUpdateBankDetailsWidget,
    CPPWMBWidget,
    CPAllDataWidget,
    CPEnrollmentTAndCWidget,
    CPEnrollmentAccountDetailsWidget,
    CPVerifyManuallyWidget,
    CPEnrollmentEditAccountDetailsWidget,
    CPProfileWidget,
    CPManualOnlyWidget,
    CPBankOnlyWidget,
    CPManualDepositWidget,
    CPUpdateEditBankDetailsWidget,
    CPUpdatePersonalInformationWidget,
    CPUpdateAddressWidget,
    CPUpdateCardDetailsWidget,
    CPUpdatePinWidget,
    CPUpdateSecurityQuestionWidget,
    CPUpdateOtherDetailsWidget,
    CPPrivacyPolicyWidget,
    CPStreamlinedEnrollmentWidget,
    CPNewBankOnlyWidget,
    CPRelinkWidget,
    CPBankListWidget,
    CPTransparentWidget,
    CPACHPurchaseWidget,
    CPACHAuthorizeWidget,
    CPGuestCheckoutWidget,
    CPKYCDetailsWidget,
    CPPaymentTAndCWidget
}
