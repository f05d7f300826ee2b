package com.obrelia.sdk.singleton

import android.view.View
import com.obrelia.sdk.ui.SDKActivity

/**
 * Builds the view for a widget type of the configuration.
 */
interface WidgetProvider {
    fun getWidget(type: String, sdkActivity: SDKActivity): View
}
