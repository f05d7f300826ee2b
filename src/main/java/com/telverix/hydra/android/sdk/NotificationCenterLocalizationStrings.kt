/*
 * Optional text overrides for the toolbar, empty inbox and clear-all dialog; every field defaults
 * to null, so callers set only what they need.
 */
package com.telverix.hydra.android.sdk

data class NotificationCenterLocalizationStrings(
    val toolbarTitle: String? = null,
    val emptyInboxText: String? = null,
    val clearAllButtonText: String? = null,
    val clearAllDialogTitle: String? = null,
    val clearAllDialogMessage: String? = null,
    val clearAllDialogPositiveButton: String? = null,
    val clearAllDialogNegativeButton: String? = null
) : java.io.Serializable
