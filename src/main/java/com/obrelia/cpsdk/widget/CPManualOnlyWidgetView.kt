/*
 * Shows the enrollment option layout with a single active button: next navigates to the single
 * widget fragment, passing "CPEnrollmentAccountDetailsWidget" as WIDGET_ID, and the other button
 * is hidden. The title, subtitle, secure warning and privacy policy button come from the
 * configuration. Non-empty description and button labels in the resource map replace the layout
 * text. Cancelling goes back through the activity.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.obrelia.cpsdk.R
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.setupPrivacyPolicy
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity

class CPManualOnlyWidgetView(val activity: SDKActivity) : BaseWidgetView(activity) {

    override fun getResourceId(): Int {
        return R.layout.widget_cp_enrollment_option
    }

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        // setupView() is called directly here rather than through a superclass
        // initializeFromConfiguration.
        setupView()
        findViewById<AppButton>(R.id.nextButton).setOnClickListener(Navigation.createNavigateOnClickListener(com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply {
            putString("WIDGET_ID", "CPEnrollmentAccountDetailsWidget")
        }))
        findViewById<AppButton>(R.id.otherButton).visibility = View.GONE
        setActionBarTitle(widgetConfiguration)
        setSubTitle(widgetConfiguration)
        configureSecureWarning(widgetConfiguration)

        widgetConfiguration.otherResourcesMap?.apply {
            get("description.label")?.takeIf { it.isNotEmpty() }?.let {
                findViewById<AppTextView>(R.id.description)?.let { textView ->
                    textView.setHtmlText(it)
                }
            }

            get("bankLoginButton.label")?.takeIf { it.isNotEmpty() }?.let {
                val textView: View = findViewById(R.id.nextButton)
                (textView as TextView).setHtmlText(it)
            }
        }
        findViewById<AppButton>(R.id.privacyPolicyButton)?.let { it.setupPrivacyPolicy(activity, widgetConfiguration) }

    }

    override fun cancel() {
        activity.onBackPressed()
    }
}
