/*
 * Edit-account-details step of the enrollment flow. After the base setup it wires the optional
 * privacy policy button. On next it first copies any change reported by the "state" field holders
 * into the shared ApiValues map, and then navigates to the terms-and-conditions widget.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import androidx.navigation.findNavController
import com.obrelia.cpsdk.CPConfigurationInternal
import com.obrelia.cpsdk.R
import com.obrelia.sdk.di.koin
import com.obrelia.sdk.model.InputType
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setupPrivacyPolicy
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.sdk.viewholder.DisplayAndEditFieldViewHolder

class CPEnrollmentEditAccountDetailsWidgetView(val activity: SDKActivity) : BaseWidgetView(activity) {

    private val cpConfigurationInternal: CPConfigurationInternal by lazy { koin.get<CPConfigurationInternal>() }

    companion object {
        private const val STATE_ID = "state"
    }

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {

        super.initializeFromConfiguration(widgetConfiguration)

        findViewById<AppButton>(R.id.privacyPolicyButton)?.apply {
            setupPrivacyPolicy(activity, widgetConfiguration)
        }

    }

    /** Checks if "state" has changes and updates apiValues accordingly
     */
    private fun updateFieldForState() {
        // Several holders may share the "state" id, and each of them is processed.
        val stateViewHolders =
            fieldViewHolders.mapNotNull { if (it.id == STATE_ID) it else null }
        for (holder in stateViewHolders) {
            // A dropdown holder shows a display label, so it is mapped back to its id. The !!
            // throws if the label has no matching id.
            val value = if (holder.inputType == InputType.Dropdown)
                (holder as DisplayAndEditFieldViewHolder).displayValueToId(holder.getStringValue())!!
            else holder.getStringValue()
            // ApiValues is written only when checkState returns a result. Its first and second
            // parts become the key and the value.
            holder.checkState(value)?.let {
                ApiValues.apiValues[it.first] = it.second
            }
        }
    }

    override fun next() {
        // State values must be in ApiValues before navigation, so later widgets can read them.
        updateFieldForState()
        // The next widget is fixed here rather than taken from the configuration's navigation map.
        findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, Bundle().apply {
            putString("WIDGET_ID", "CPEnrollmentTAndCWidget")
        })
    }

    override fun cancel() {
        activity.onBackPressed()
    }
}
