package com.obrelia.cpsdk.widget

import com.obrelia.sdk.ui.SDKActivity

/**
 * Landing screen of a bank-only enrollment: its next button opens the configured bank login
 * widget.
 */
class CPBankOnlyWidgetView(activity: SDKActivity) : BaseLandingWidgetView(activity)
