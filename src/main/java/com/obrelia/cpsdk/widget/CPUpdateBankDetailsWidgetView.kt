/*
 * Adjusts the bank-details widget configuration before the base class builds it. When both confirm
 * fields are present, masked account and routing numbers are blanked in formData. It also appends
 * a display-only opt-in group whose text comes from localized strings. All changes happen before
 * super.initializeFromConfiguration, so the base view renders the modified groups.
 */
package com.obrelia.cpsdk.widget

import com.obrelia.cpsdk.utils.getFieldGroupByName
import com.obrelia.cpsdk.utils.hasFieldWithID
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.model.FieldGroup
import com.obrelia.sdk.model.FieldType
import com.obrelia.sdk.model.InputType
import com.obrelia.sdk.model.ValueType
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.util.utils.isNotNullAndNotEmpty

open class CPUpdateBankDetailsWidgetView(val activity: SDKActivity) : BaseCPWidgetView(activity) {

    /**
     * Reads from the first localized resource only; subclasses may override to supply different
     * text.
     */
    open fun getOptInText(): String? {
        return configurationManager.mainScreenConfiguration?.localizedResources!![0].strings["CPUpdateBankDetailsWidget.optInText"]
    }

    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        // Show terms-and-conditions only it's enabled.
        val maxBankCapabilities = widgetConfiguration.fieldGroups?.asSequence()?.filter { group -> group.id.isNotNullAndNotEmpty() && group.id == "bankDetailsGroup"   }
            ?.lastOrNull()?.fields?.size ?: -1

        val fieldsInBankDetailGroup = getFieldGroupByName(widgetConfiguration, "bankDetailsGroup")
        val doConfirmFieldExistInGroup =
            hasFieldWithID(fieldsInBankDetailGroup, "confirmAccountNumber") && hasFieldWithID(
                fieldsInBankDetailGroup, "confirmRoutingNumber"
            )
        // Masked values are cleared only when both confirmAccountNumber and confirmRoutingNumber
        // exist, so the user must re-enter and confirm them.
        if (doConfirmFieldExistInGroup) {
            fieldsInBankDetailGroup?.forEach { group: FieldGroup ->
                group.fields?.forEach { fieldsList: List<FieldConfiguration> ->
                    fieldsList.forEach {
                        if (it.id == "accountNumber" && it.isMasked == true) formData["accountNumber"] =
                            "" // resetting it to empty since the field is masked
                        if (it.id == "routingNumber" && it.isMasked == true) formData["routingNumber"] =
                            "" // resetting it to empty since the field is masked
                    }
                }
            }
        }
        val optInEnabled = maxBankCapabilities > 0
        if (optInEnabled) {
            // Single-row group with one DisplayOnlyOptIn field whose label is getOptInText(); that
            // text may be null if the key is absent.
            val optInGroup = FieldGroup(
                "tc_warning_group", null, listOf(
                    listOf(
                        FieldConfiguration(
                            "tc_warning",
                            ValueType.Generic,
                            FieldType.DisplayOnlyOptIn,
                            InputType.String,
                            getOptInText(),
                            "",
                            "",
                            "",
                            "",
                            1f,
                            true,
                            false,
                            false,
                            "",
                            false,
                            null,
                            null,
                            null,
                            null,
                            null
                        )
                    )
                )
            )

            // Skips adding when fieldGroups already contains an equal group, so repeated
            // initialization does not append the opt-in again.
            if (!widgetConfiguration.fieldGroups?.contains(optInGroup)!!)
                (widgetConfiguration.fieldGroups as MutableList?)?.add(optInGroup)
        }
        // Called last so the base class sees the added opt-in group and the cleared form values.
        super.initializeFromConfiguration(widgetConfiguration)
    }

}
