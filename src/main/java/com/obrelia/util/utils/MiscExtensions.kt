/*
 * Provides Android view and context helpers. One opens the dialer with a number after confirming
 * that some app can handle the dial intent, logging an error through FDLogger if none can. The
 * other stops an EditText from offering text selection and the copy and paste menu.
 */
package com.obrelia.util.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

/**
 * Misc extensions
 */


/**
 * Launches the dialer to let the user call the given phone number.
 */
fun Context?.makePhoneCall(number: String) {
    // An empty number does nothing.
    if (!TextUtils.isEmpty(number)) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:${number}")

        // A null context returns quietly, without logging.
        val packageManager = this?.packageManager ?: return
        if (intent.resolveActivity(packageManager) == null) {
            FDLogger.e(FDLogger.ACTIVITY_TAG, "No app to handle make phone call intent")
            return
        }

        this?.startActivity(intent)
    }
}

fun EditText?.disableCopyPaste() {
    if (this == null) {
        return
    }

    // Returning false from onCreateActionMode stops the selection action mode from starting, so no
    // cut, copy or paste menu appears.
    customSelectionActionModeCallback = object : ActionMode.Callback {
        override fun onActionItemClicked(actionMode: ActionMode, item: MenuItem) = false
        override fun onCreateActionMode(actionMode: ActionMode, menu: Menu) = false
        override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu) = false
        override fun onDestroyActionMode(actionMode: ActionMode) {}
    }

    // Also disables long-press and text selection as further ways to reach the clipboard menu.
    isLongClickable = false
    setTextIsSelectable(false)
}
