/*
 * Enrollment choice screen with two options: bank login or manual account entry. Each button
 * navigates to the single-widget fragment with a WIDGET_ID resolved from the configuration's
 * navigationMap, with a fallback for each. Description and button labels come from
 * otherResourcesMap. The action bar, subtitle, secure warning and privacy policy are set up
 * through the base class helpers.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import androidx.navigation.Navigation
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.getOBLWidget
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.setupPrivacyPolicy
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity

class CPEnrollmentOptionWidgetView(val activity: SDKActivity) : BaseWidgetView(activity) {

    override fun getResourceId() = R.layout.widget_cp_enrollment_option

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        // Builds the view first, so the findViewById lookups below find the buttons and texts.
        setupView()


        // The target is resolved once, when the view is configured, and baked into the click
        // listener's Bundle. If the map is null or empty, or the "bankLoginButton" entry is
        // missing, getOBLWidget() is used. The value "BankLogin" is also replaced by
        // getOBLWidget(). Any other value, such as "MyWidget", is used as it is.
        findViewById<AppButton>(R.id.nextButton).setOnClickListener(
            Navigation.createNavigateOnClickListener(
                com.obrelia.sdk.R.id.singleWidgetFragment,
                Bundle().apply {
                    putString(
                        "WIDGET_ID", widgetConfiguration.navigationMap?.takeIf { it.isNotEmpty() }
                            ?.get("bankLoginButton")
                            ?.let {
                                if (it == "BankLogin") getOBLWidget()
                                else it
                            } ?: getOBLWidget()
                    )
                })
        )
        // If the map is null or empty, or the "manualButton" entry is missing, the manual path
        // goes to "CPEnrollmentAccountDetailsWidget".
        findViewById<AppButton>(R.id.otherButton).setOnClickListener(
            Navigation.createNavigateOnClickListener(
                com.obrelia.sdk.R.id.singleWidgetFragment,
                Bundle().apply {
                    putString(
                        "WIDGET_ID", widgetConfiguration.navigationMap
                            ?.takeIf { it.isNotEmpty() }
                            ?.get("manualButton")
                            ?: "CPEnrollmentAccountDetailsWidget"
                    )
                })
        )
        setActionBarTitle(widgetConfiguration)
        setSubTitle(widgetConfiguration)
        configureSecureWarning(widgetConfiguration)
        // Each label is applied only when present and non-empty; otherwise the layout's own text
        // stays.
        widgetConfiguration.otherResourcesMap?.also { map ->
            map["description.label"]?.takeIf { it.isNotEmpty() }?.also {
                findViewById<AppTextView>(R.id.description)
                    ?.setHtmlText(it)
            }
            map["bankLoginButton.label"]?.takeIf { it.isNotEmpty() }?.also {
                findViewById<AppButton>(R.id.nextButton)!!.setHtmlText(it)
            }
            map["manualButton.label"]?.takeIf { it.isNotEmpty() }?.also {
                findViewById<AppButton>(R.id.otherButton)!!.setHtmlText(it)
            }
        }

        // The privacy policy button is optional in the layout, so the lookup uses a safe call.
        findViewById<AppButton>(R.id.privacyPolicyButton)?.apply {
            setupPrivacyPolicy(activity, widgetConfiguration)
        }

    }

    /**
     * Cancel behaves like the system back action.
     */
    override fun cancel() {
        activity.onBackPressed()
    }
}
