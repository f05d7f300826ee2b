/*
 * Collects enrollment account details and sets up the privacy-policy button. On next, it writes
 * the state field's resolved value into ApiValues and then opens CPEnrollmentTAndCWidget.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import androidx.navigation.findNavController
import com.obrelia.cpsdk.R
import com.obrelia.sdk.model.InputType
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setupPrivacyPolicy
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.sdk.viewholder.DisplayAndEditFieldViewHolder

internal class CPEnrollmentAccountDetailsWidgetView(val activity: SDKActivity): BaseWidgetView(activity) {

    companion object {
        private const val STATE_ID = "state"
    }

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        super.initializeFromConfiguration(widgetConfiguration)

        // The button is optional; layouts without privacyPolicyButton skip the setup.
        findViewById<AppButton>(R.id.privacyPolicyButton)?.run { setupPrivacyPolicy(activity, widgetConfiguration) }
    }

    override fun next() {
        // Runs before navigating so that the next widget sees the state value in ApiValues.
        updateFieldForState()

        val bundle = Bundle().apply {
            putString("WIDGET_ID", "CPEnrollmentTAndCWidget")
        }

        findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, bundle)
    }

    override fun cancel() {
        activity.onBackPressed()
    }

    private fun updateFieldForState() {
        // Every holder whose id is "state" is processed; if none exists, nothing is written.
        fieldViewHolders.filter { it.id == STATE_ID}.forEach { formFieldViewHolder ->
            var stateValue = formFieldViewHolder.stringValue

            // A dropdown holds display text, so it is converted to its id first. The cast expects
            // a DisplayAndEditFieldViewHolder, and !! throws when the text has no matching id.
            if (formFieldViewHolder.inputType == InputType.Dropdown){
                stateValue = (formFieldViewHolder as DisplayAndEditFieldViewHolder).displayValueToId(stateValue)!!
            }

            (formFieldViewHolder.checkState(stateValue))?.let { pair ->
                ApiValues.getApiValues().put(pair.first, pair.second)
            }
        }
    }
}
