/*
 * Maps a widget type name to the Android View that renders it. Every call builds a new view tied
 * to the given SDKActivity. Matching compares the whole string exactly and is case-sensitive. Any
 * name that is not listed, including an empty one, yields CPCommonWidgetView, so getWidget always
 * returns a view and never throws for an unknown type.
 */
package com.obrelia.cpsdk.singleton

import android.view.View
import com.obrelia.cpsdk.widget.CPACHAuthorizeWidgetView
import com.obrelia.cpsdk.widget.CPACHPurchaseWidgetView
import com.obrelia.cpsdk.widget.CPAllDataWidgetView
import com.obrelia.cpsdk.widget.CPBankListWidgetView
import com.obrelia.cpsdk.widget.CPBankOnlyWidgetView
import com.obrelia.cpsdk.widget.CPCommonWidgetView
import com.obrelia.cpsdk.widget.CPEnrollmentAccountDetailsWidgetView
import com.obrelia.cpsdk.widget.CPEnrollmentEditAccountDetailsWidgetView
import com.obrelia.cpsdk.widget.CPEnrollmentOptionWidgetView
import com.obrelia.cpsdk.widget.CPEnrollmentTAndCWidgetView
import com.obrelia.cpsdk.widget.CPGuestCheckoutWidgetView
import com.obrelia.cpsdk.widget.CPKYCDetailsWidgetView
import com.obrelia.cpsdk.widget.CPManualDepositWidgetView
import com.obrelia.cpsdk.widget.CPManualOnlyWidgetView
import com.obrelia.cpsdk.widget.CPNewBankOnlyWidgetView
import com.obrelia.cpsdk.widget.CPPWMBWidgetView
import com.obrelia.cpsdk.widget.CPPaymentTAndCWidgetView
import com.obrelia.cpsdk.widget.CPPrivacyPolicyWidgetView
import com.obrelia.cpsdk.widget.CPRelinkWidgetView
import com.obrelia.cpsdk.widget.CPStreamlinedEnrollmentWidget
import com.obrelia.cpsdk.widget.CPTransparentWidget
import com.obrelia.cpsdk.widget.CPUpdateBankDetailsWidgetView
import com.obrelia.cpsdk.widget.CPUpdateEditBankDetailsWidget
import com.obrelia.cpsdk.widget.CPUpdateEnrollmentWidgetView
import com.obrelia.cpsdk.widget.CPVerifyManuallyWidgetView
import com.obrelia.sdk.singleton.WidgetProvider
import com.obrelia.sdk.ui.SDKActivity

/**
 * Holds no state, so one instance can serve any number of activities through the WidgetProvider
 * contract.
 */
class CPWidgetProvider : WidgetProvider {
    /**
     * Returns a fresh view each time; nothing here caches it, reuses it or attaches it to a
     * layout. Only the activity is handed to the view, never the type string.
     */
    override fun getWidget(type: String, sdkActivity: SDKActivity) : View {
        return when(type) {
            "CPAllDataWidget" -> {
                CPAllDataWidgetView(sdkActivity)
            }
            "CPKYCDetailsWidget" -> {
                CPKYCDetailsWidgetView(sdkActivity)
            }
            "CPUpdateCardDetailsWidget" -> {
                // CPUpdateCardDetailsWidget is one of six names that build
                // CPUpdateEnrollmentWidgetView. The others are CPUpdateOtherDetailsWidget,
                // CPUpdateAddressWidget, CPUpdateSecurityQuestionWidget,
                // CPUpdatePersonalInformationWidget and CPUpdatePinWidget.
                CPUpdateEnrollmentWidgetView(sdkActivity)
            }
            "CPEnrollmentAccountDetailsWidget" -> {
                CPEnrollmentAccountDetailsWidgetView(sdkActivity)
            }
            "CPUpdateOtherDetailsWidget" -> {
                // Gives exactly the same view as CPUpdateCardDetailsWidget, since the requested
                // name is not passed on.
                CPUpdateEnrollmentWidgetView(sdkActivity)
            }
            "CPTransparentWidget" -> {
                // Here the key and the class name are the same, without the View suffix that most
                // classes here have. The same holds for CPUpdateEditBankDetailsWidget and
                // CPStreamlinedEnrollmentWidget.
                CPTransparentWidget(sdkActivity)
            }
            "CPUpdateEditBankDetailsWidget" -> {
                CPUpdateEditBankDetailsWidget(sdkActivity)
            }
            "CPACHAuthorizeWidget" -> {
                CPACHAuthorizeWidgetView(sdkActivity)
            }
            "CPPWMBWidget" -> {
                CPPWMBWidgetView(sdkActivity)
            }
            "CPBankOnlyWidget" -> {
                CPBankOnlyWidgetView(sdkActivity)
            }
            "CPUpdateAddressWidget" -> {
                // Another name for CPUpdateEnrollmentWidgetView, so it renders the same as the
                // other update names.
                CPUpdateEnrollmentWidgetView(sdkActivity)
            }
            "CPBankListWidget" -> {
                CPBankListWidgetView(sdkActivity)
            }
            "CPManualOnlyWidget" -> {
                CPManualOnlyWidgetView(sdkActivity)
            }
            "CPUpdateBankDetailsWidget" -> {
                CPUpdateBankDetailsWidgetView(sdkActivity)
            }
            "CPEnrollmentEditAccountDetailsWidget" -> {
                CPEnrollmentEditAccountDetailsWidgetView(sdkActivity)
            }
            "CPRelinkWidget" -> {
                CPRelinkWidgetView(sdkActivity)
            }
            "CPStreamlinedEnrollmentWidget" -> {
                CPStreamlinedEnrollmentWidget(sdkActivity)
            }
            "CPEnrollmentOptionWidget" -> {
                CPEnrollmentOptionWidgetView(sdkActivity)
            }
            "CPUpdateSecurityQuestionWidget" -> {
                // Shares CPUpdateEnrollmentWidgetView with the other update names.
                CPUpdateEnrollmentWidgetView(sdkActivity)
            }
            "CPACHPurchaseWidget" -> {
                CPACHPurchaseWidgetView(sdkActivity)
            }
            "CPNewBankOnlyWidget" -> {
                CPNewBankOnlyWidgetView(sdkActivity)
            }
            "CPVerifyManuallyWidget" -> {
                CPVerifyManuallyWidgetView(sdkActivity)
            }
            "CPPrivacyPolicyWidget" -> {
                CPPrivacyPolicyWidgetView(sdkActivity)
            }
            "CPUpdatePersonalInformationWidget" -> {
                CPUpdateEnrollmentWidgetView(sdkActivity)
            }
            "CPManualDepositWidget" -> {
                CPManualDepositWidgetView(sdkActivity)
            }
            "CPEnrollmentTAndCWidget" -> {
                CPEnrollmentTAndCWidgetView(sdkActivity)
            }
            "CPUpdatePinWidget" -> {
                CPUpdateEnrollmentWidgetView(sdkActivity)
            }
            "CPPaymentTAndCWidget" -> {
                CPPaymentTAndCWidgetView(sdkActivity)
            }
            "CPGuestCheckoutWidget" -> {
                // A new widget type needs its own branch above the else. Without one, its name
                // silently falls through to the common view.
                CPGuestCheckoutWidgetView(sdkActivity)
            }
            else -> {
                // Unknown or misspelled names land here instead of raising an error, so a typo in
                // a configured type shows CPCommonWidgetView rather than failing.
                CPCommonWidgetView(sdkActivity)
            }
        }
    }
}
