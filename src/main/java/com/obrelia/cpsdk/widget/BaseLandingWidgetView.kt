/*
 * Builds the landing screen shown before a widget starts. Its continue button navigates to the
 * single-widget fragment with the ID from getOBLWidget(), and the secondary button is hidden.
 * Titles, a secure warning, optional HTML labels and a privacy-policy button come from the
 * WidgetConfiguration. Cancelling hands the back press to the host activity.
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
import android.widget.TextView

open class BaseLandingWidgetView(open val activity: SDKActivity) : BaseWidgetView(activity) {
    override fun getResourceId(): Int {
        return R.layout.widget_cp_enrollment_option
    }

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        this.setupView()
        findViewById<AppButton>(R.id.nextButton).setOnClickListener(
            Navigation.createNavigateOnClickListener(
                com.obrelia.sdk.R.id.singleWidgetFragment, Bundle()
                    .apply {
                        // The ID is read when the listener is built here, not when the button is
                        // tapped.
                        putString("WIDGET_ID", getOBLWidget())
                    })
        )

        findViewById<AppButton>(R.id.otherButton)?.visibility = GONE

        setActionBarTitle(widgetConfiguration)
        setSubTitle(widgetConfiguration)
        configureSecureWarning(widgetConfiguration)

        // Both labels are optional: a missing key or an empty string leaves the layout's own text
        // in place, and non-empty values are rendered as HTML.
        widgetConfiguration.otherResourcesMap?.apply {
            get("description.label")?.let { label ->
                (if (label.isEmpty()) null else label)?.let { labelHtml ->
                    findViewById<AppTextView>(R.id.description)?.let { descriptionView ->
                        descriptionView.setHtmlText(labelHtml)
                    }
                }
            }

            get("bankLoginButton.label")?.let { label ->
                (if (label.isEmpty()) null else label)?.let { labelHtml ->
                    findViewById<TextView>(R.id.nextButton).setHtmlText(labelHtml)
                }
            }
        }
        findViewById<AppButton>(R.id.privacyPolicyButton)?.let { button ->
            button.setupPrivacyPolicy(activity, widgetConfiguration)
        }
    }

    override fun cancel() {
        activity.onBackPressed()
    }

}
