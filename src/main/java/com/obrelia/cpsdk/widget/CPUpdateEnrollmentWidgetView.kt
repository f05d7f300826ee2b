/*
 * Enrollment update widget that sends only the values the user changed. mapAPIDataWithFormData
 * rebuilds ApiValues.apiValues from the changed entries and adds delete markers. next then refuses
 * to advance when nothing changed, and clears a filled country before advancing.
 */
package com.obrelia.cpsdk.widget

import com.obrelia.sdk.clearAndAdd
import com.obrelia.sdk.model.FieldGroup
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.sdk.ui.WidgetType
import com.obrelia.util.utils.isNotNullAndNotEmpty

class CPUpdateEnrollmentWidgetView(
    val activity: SDKActivity,
) : BaseCPWidgetView(activity) {

    override fun applyStyleToFieldGroup(
        fieldGroup: FieldGroup, labelTextView: AppTextView,
    ) {

        super.applyStyleToFieldGroup(fieldGroup, labelTextView)
        // Applied after the base styling so the TITLE style wins for group labels.
        labelTextView.setWidgetStyle(WidgetType.TITLE)

    }

    /**
     * Single entry mapping this widget's type to the main screen's configuration for that type;
     * the value can be null if the type is not found.
     */
    override fun getActiveWidgetList(): Map<String, WidgetConfiguration> {
        return mapOf<String, WidgetConfiguration?>(
            widgetConfiguration.type to configurationManager.mainScreenConfiguration?.widgets?.get(
                widgetConfiguration.type
            )
        ) as Map<String, WidgetConfiguration>
    }

    override fun mapAPIDataWithFormData() {
        val apiDeleteMap = LinkedHashMap<String, String>()
        val apiUpdateMap = LinkedHashMap<String, String>()
        ApiValues.apiValues.forEach {
            // A key the form had but the API value now leaves empty is marked for deletion: form
            // {email:"a"}, api {email:""} gives email = "2147483647".
            if (formData[it.key] != null && formData[it.key] != it.value && it.value.isEmpty()) {
                apiDeleteMap[it.key] = "2147483647"
            }
            // Unchanged pairs are dropped: form {phone:"5"}, api {phone:"5"} leaves phone out.
            if (formData[it.key] == null || formData[it.key] != it.value ) {
                apiUpdateMap[it.key] = it.value
            }
        }
        ApiValues.apiValues.clearAndAdd(apiUpdateMap)
        // Put after the update map, so a deleted key ends with the marker instead of the empty
        // string.
        ApiValues.apiValues.putAll(apiDeleteMap)
    }

    override fun next() {
        // An empty map means nothing changed, and the widget stays put.
        if (ApiValues.apiValues.isEmpty())
            return
        // clear a filled-in country value before moving on
        if (ApiValues.apiValues["country"].isNotNullAndNotEmpty()) {
            ApiValues.apiValues["country"] = ""
        }
        super.next()
    }

}
