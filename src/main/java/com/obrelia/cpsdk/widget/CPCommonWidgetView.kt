/*
 * Applies the base styling to each field-group label, then sets the default widget style and
 * centres the text, overriding the base call's gravity.
 */
package com.obrelia.cpsdk.widget

import android.view.Gravity
import com.obrelia.sdk.model.FieldGroup
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.sdk.ui.WidgetType

internal class CPCommonWidgetView(val activity: SDKActivity): BaseCPWidgetView(activity) {

    override fun applyStyleToFieldGroup(fieldGroup: FieldGroup, labelTextView: AppTextView) {
        super.applyStyleToFieldGroup(fieldGroup, labelTextView)

        labelTextView.setWidgetStyle(WidgetType.DEFAULT)

        labelTextView.gravity = Gravity.CENTER
    }
}
