package com.obrelia.cpsdk.widget

import com.obrelia.sdk.ui.SDKActivity

/**
 * Landing screen of a relink: its next button opens the configured bank login widget again.
 */
class CPRelinkWidgetView(activity: SDKActivity) : BaseLandingWidgetView(activity)
