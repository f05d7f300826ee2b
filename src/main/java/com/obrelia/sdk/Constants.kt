/*
 * Holds shared configuration keys and labels, a global action-bar flag, and a helper that replaces
 * a map's whole contents.
 */
package com.obrelia.sdk

const val ALLOW_EDIT = "allowEdit"
const val HIDE_VALID_FIELDS = "hideValidFields"
const val AUTO_RETRY = "autoRetry"
const val AUTO_INVOKE = "autoInvoke"
const val IS_PAYMENT = "isPayment"
const val SKIP_TERMS = "skipTerms"
const val SKIP_SUCCESS = "skipSuccess"
const val PRIVACY_POLICY_LINK = "privacyPolicyLink"
const val PRIVACY_POLICY_LABEL = "Privacy Policy"
const val PRIVACY_POLICY_WIDGET_NAME = "CPPrivacyPolicyWidget"
var DISABLE_ACTION_BAR = false

/**
 * A null dataMap leaves the receiver empty; otherwise its entries become exactly those of dataMap.
 */
fun MutableMap<String, String>.clearAndAdd(dataMap: Map<String, String>?){
    clear()
    dataMap?.let {
        putAll(dataMap)
    }
}
