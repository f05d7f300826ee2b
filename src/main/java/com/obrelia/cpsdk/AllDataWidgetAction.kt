package com.obrelia.cpsdk

/**
 * What the last AllData web view returned (action, error code, FI id), and what the next one is
 * to open (bank list, deep-linked FI, whether to show its popup); shared by the widgets of a flow.
 */
object AllDataWidgetAction {
    var action: String? = null
    var errorCode: String? = null
    var runtimeErrorFiId: String? = null
    var deepLinkingFiId: String? = null
    var bankList: List<FiInfo> = emptyList()
    var showPopup: Boolean = false
}
