/*
 * Extension functions on a nullable Context build and show MaterialDialog dialogs. They cover
 * progress dialogs that the user cannot cancel, a text-entry dialog guarded by a validator, and
 * error, success or plain message dialogs with one button. Each builder does nothing, or returns
 * null, when the receiving Context is null. Each then passes the dialog to
 * updateContentDescriptionsForDialog, which gives every labelled action button a content
 * description built from its label. The progress helpers that take a GenericViewContextInterface
 * first ask canModifyDialog, so they skip show, dismiss and title changes once isViewContextDying
 * reports true; most display paths swallow any Exception.
 */
package com.obrelia.util.utils

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.internal.MDButton
import com.obrelia.util.library.R
import com.obrelia.util.widget.GenericViewContextInterface
import com.obrelia.util.widget.MaterialEditTextHolder
import com.obrelia.util.widget.validator.METEmailAddressValidator
import com.obrelia.util.widget.validator.METEmailOrPhoneNumberValidator
import com.obrelia.util.widget.validator.METPhoneNumberValidator

/**
 * Builds an indeterminate progress dialog (progress(true, 0)) without showing it; the caller must
 * show it later, for example through showProgress. Returns null when the Context is null.
 */
fun Context?.createProgressDialog(): MaterialDialog? {
	return this?.let {
		val dialog = MaterialDialog.Builder(it)
			.cancelable(false)
			.content(R.string.dialog_message_please_wait)
			.progress(true, 0)
			.build()

		// Buttons with no label are skipped inside updateContentDescriptionForButton, so calling
		// this on a dialog without action text changes nothing.
		dialog.updateContentDescriptionsForDialog(it)
		dialog
	}
}

/**
 * Same as the parameterless builder, but with a literal title string above the "please wait"
 * content.
 */
fun Context?.createProgressDialog(title: String): MaterialDialog? {
	return this?.let {
		val dialog = MaterialDialog.Builder(it)
			.title(title)
			.cancelable(false)
			.content(R.string.dialog_message_please_wait)
			.progress(true, 0).build()

		dialog.updateContentDescriptionsForDialog(it)
		dialog
	}
}

/**
 * Same as the parameterless builder, but the title is given as a string resource id.
 */
fun Context?.createProgressDialog(title: Int): MaterialDialog? {
	return this?.let {
		val dialog = MaterialDialog.Builder(it)
			.title(title)
			.cancelable(false)
			.content(R.string.dialog_message_please_wait)
			.progress(true, 0)
			.build()

		dialog.updateContentDescriptionsForDialog(it)
		dialog
	}
}

/**
 * Unlike createProgressDialog, Builder.show() builds and displays the dialog in one step, so the
 * returned dialog is already visible.
 */
fun Context?.createAndShowProgressDialog(): MaterialDialog? {
	return this?.let {
		val dialog = MaterialDialog.Builder(it)
			.cancelable(false)
			.content(R.string.dialog_message_please_wait)
			.progress(true, 0)
			.show()

		dialog.updateContentDescriptionsForDialog(it)
		dialog
	}
}

fun Context?.createAndShowProgressDialog(title: String): MaterialDialog? {
	return this?.let {
		val dialog = MaterialDialog.Builder(it)
			.title(title)
			.cancelable(false)
			.content(R.string.dialog_message_please_wait)
			.progress(true, 0).show()

		dialog.updateContentDescriptionsForDialog(it)
		dialog
	}
}

fun Context?.createAndShowProgressDialog(title: Int): MaterialDialog? {
	return this?.let {
		val dialog = MaterialDialog.Builder(it)
			.title(title)
			.cancelable(false)
			.content(R.string.dialog_message_please_wait)
			.progress(true, 0)
			.show()

		dialog.updateContentDescriptionsForDialog(it)
		dialog
	}
}

/**
 * Picks the dialog variant from the two flags. Both true gives the email-or-phone validator with
 * plain text input. Only phone gives phone input. Every other case gives email, including
 * email=false and phone=false, which still shows the email dialog.
 */
fun Context?.showCaptureEmailOrPhoneDialog(email: Boolean, phone: Boolean, prePopulatedText: String, materialDialogDataCallback: MaterialDialogDataCallback) {
	this?.let {
		val layoutInflater = it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val view = layoutInflater.inflate(R.layout.layout_dialog_met_edit_text, null)
		val materialEditTextHolder = view.findViewById<MaterialEditTextHolder>(R.id.materialEditTextHolder)

		val title: String
		val hint: String
		val errorMessage: String
		val inputType: Int

		if (email && phone) {
			title = it.getString(R.string.dialog_title_email_or_phone)
			hint = it.getString(R.string.hint_email_or_phone)
			errorMessage = it.getString(R.string.error_email_or_phone_invalid)
			materialEditTextHolder.addValidator(METEmailOrPhoneNumberValidator(errorMessage))
			inputType = InputType.TYPE_CLASS_TEXT
		} else if (phone) {
			title = it.getString(R.string.dialog_title_phone)
			hint = it.getString(R.string.hint_phone)
			errorMessage = it.getString(R.string.error_phone_number_invalid)
			materialEditTextHolder.addValidator(METPhoneNumberValidator(errorMessage))
			inputType = InputType.TYPE_CLASS_PHONE
		} else {
			title = it.getString(R.string.dialog_title_email)
			hint = it.getString(R.string.hint_email)
			errorMessage = it.getString(R.string.error_email_invalid)
			materialEditTextHolder.addValidator(METEmailAddressValidator(errorMessage))
			inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
		}

		// An empty prePopulatedText leaves the field as the layout inflated it.
		if (!TextUtils.isEmpty(prePopulatedText)) {
			materialEditTextHolder.setText(prePopulatedText)
		}

		// Label and input type are applied after any prefilled text, so both the prefilled and the
		// typed text use the chosen input type.
		materialEditTextHolder.setLabelAndHintText(hint)
		materialEditTextHolder.setInputType(inputType)

		// autoDismiss(false) keeps the dialog open when OK is pressed: it closes only after
		// validate() passes, so invalid input leaves it visible for correction. Cancel closes it
		// without calling the callback, so the caller hears nothing on cancel.
		MaterialDialog.Builder(it)
			.title(title)
			.customView(view, false)
			.cancelable(false)
			.positiveText(R.string.button_ok)
			.negativeText(R.string.button_cancel)
			.autoDismiss(false)
			.onPositive(MaterialDialog.SingleButtonCallback { dialog, _ ->
				if (materialEditTextHolder.validate()) {
					// A null text from the holder is reported as an empty string, so
					// onDataCaptured always receives a non-null value.
					materialDialogDataCallback.onDataCaptured(materialEditTextHolder.getEditTextString() ?: "")
					dialog.dismiss()
				}
			})
			.onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() })
			.show()
			.updateContentDescriptionsForDialog(it)
	}
}

/**
 * The caller's callback configures the holder (validators, hints, text) before the dialog is
 * built. The OK and Cancel handling then matches showCaptureEmailOrPhoneDialog.
 */
fun Context?.showMaterialEditTextHolderDialog(title: String, materialDialogDataCallback: MaterialDialogDataCallback) {
	this?.let {
		val layoutInflater = it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val view = layoutInflater.inflate(R.layout.layout_dialog_met_edit_text, null)
		val materialEditTextHolder = view.findViewById<MaterialEditTextHolder>(R.id.materialEditTextHolder)
		materialDialogDataCallback.setupMaterialEditTextHolder(materialEditTextHolder)

		MaterialDialog.Builder(it)
			.title(title)
			.customView(view, false)
			.cancelable(false)
			.positiveText(R.string.button_ok)
			.negativeText(R.string.button_cancel)
			.autoDismiss(false)
			.onPositive(MaterialDialog.SingleButtonCallback { dialog, _ ->
				if (materialEditTextHolder.validate()) {
					materialDialogDataCallback.onDataCaptured(materialEditTextHolder.getEditTextString() ?: "")
					dialog.dismiss()
				}
			})
			.onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() })
			.show()
			.updateContentDescriptionsForDialog(it)
	}
}

/**
 * Shows an error dialog whose only button is the negative action labelled OK, which just
 * dismisses. Any Exception thrown while building or showing is swallowed, so a failure to display
 * leaves no trace.
 */
fun Context?.showErrorDialog(errorMessage: Int) {
	this?.let {

		try {
			MaterialDialog.Builder(it)
				.title(R.string.dialog_title_error)
				.cancelable(false)
				.content(errorMessage)
				.negativeText(R.string.button_ok)
				.onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() }).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

fun Context?.showErrorDialog(errorMessage: String) {
	this?.let {
		try {
			MaterialDialog.Builder(it)
				.title(R.string.dialog_title_error)
				.cancelable(false)
				.content(errorMessage)
				.negativeText(R.string.button_ok)
				.onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() }).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

/**
 * The supplied callback replaces the default dismiss handler on the OK button.
 */
fun Context?.showErrorDialog(errorMessage: Int, callback: MaterialDialog.SingleButtonCallback) {
	this?.let {

		try {
			MaterialDialog.Builder(it)
				.title(R.string.dialog_title_error)
				.cancelable(false)
				.content(errorMessage)
				.negativeText(R.string.button_ok)
				.onNegative(callback).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

fun Context?.showErrorDialog(errorMessage: String, callback: MaterialDialog.SingleButtonCallback) {
	this?.let {

		try {
			MaterialDialog.Builder(it)
				.title(R.string.dialog_title_error)
				.cancelable(false)
				.content(errorMessage)
				.negativeText(R.string.button_ok)
				.onNegative(callback).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

/**
 * Same shape as showErrorDialog but with the success title resource.
 */
fun Context?.showSuccessDialog(message: Int) {
	this?.let {

		try {
			MaterialDialog.Builder(it)
				.title(R.string.dialog_title_success)
				.cancelable(false)
				.content(message)
				.negativeText(R.string.button_ok)
				.onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() }).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

fun Context?.showSuccessDialog(message: String) {
	this?.let {
		try {
			MaterialDialog.Builder(it)
				.title(R.string.dialog_title_success)
				.cancelable(false)
				.content(message)
				.negativeText(R.string.button_ok)
				.onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() }).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

/**
 * The success variant whose OK button runs the supplied callback instead of only dismissing.
 */
fun Context?.showSuccessDialog(message: Int, callback: MaterialDialog.SingleButtonCallback) {
	this?.let {

		try {
			MaterialDialog.Builder(it)
				.title(R.string.dialog_title_success)
				.cancelable(false)
				.content(message)
				.negativeText(R.string.button_ok)
				.onNegative(callback).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

fun Context?.showSuccessDialog(message: String, callback: MaterialDialog.SingleButtonCallback) {
	this?.let {

		try {
			MaterialDialog.Builder(it)
				.title(R.string.dialog_title_success)
				.cancelable(false)
				.content(message)
				.negativeText(R.string.button_ok)
				.onNegative(callback).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

/**
 * A generic one-button dialog with a caller-chosen title and message, both given as resource ids.
 */
fun Context?.showDialog(title: Int, message: Int) {
	this?.let {

		try {
			MaterialDialog.Builder(it)
				.title(title)
				.cancelable(false)
				.content(message)
				.negativeText(R.string.button_ok)
				.onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() }).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

/**
 * String overload of showDialog; it behaves the same but takes the text directly.
 */
fun Context?.showDialog(title: String, message: String) {
	this?.let {

		try {
			MaterialDialog.Builder(it)
				.title(title)
				.cancelable(false)
				.content(message)
				.negativeText(R.string.button_ok)
				.onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() }).show()
				.updateContentDescriptionsForDialog(it)
		} catch (ignore: Exception) {
		}
	}
}

/**
 * The safe cast makes this a no-op for null or for any value that is not a MaterialDialog, so it
 * can be called on a dialog reference that was never created. Exceptions from dismiss are
 * swallowed.
 */
inline fun Any?.dismissProgress() {
	try {
		(this as? MaterialDialog)?.dismiss()
	} catch (ignore: Exception) {
	}
}

/**
 * Shows the receiver only if it is a MaterialDialog; null and other types are ignored, as in
 * dismissProgress.
 */
inline fun Any?.showProgress() {
	try {
		(this as? MaterialDialog)?.show()
	} catch (ignore: Exception) {
	}
}

/**
 * Changes the title only while the view context is not dying and the dialog exists; failures are
 * swallowed.
 */
fun MaterialDialog?.updateProgressDialog(viewContextInterface: GenericViewContextInterface, title: Int) {
	try {
		if (viewContextInterface.canModifyDialog() && this != null) {
			setTitle(title)
		}
	} catch (ignore: Exception) {
	}
}

fun MaterialDialog?.updateProgressDialog(viewContextInterface: GenericViewContextInterface, title: String) {
	try {
		if (viewContextInterface.canModifyDialog() && this != null) {
			setTitle(title)
		}
	} catch (ignore: Exception) {
	}
}

/**
 * Dismisses only when canModifyDialog is true; unlike the Any? overload, it first checks whether
 * the view context is dying.
 */
fun MaterialDialog?.dismissProgress(viewContextInterface: GenericViewContextInterface) {
	try {
		if (viewContextInterface.canModifyDialog() && this != null) {
			dismiss()
		}
	} catch (ignore: Exception) {
	}
}

/**
 * A null interface counts as unable to modify, so every guarded helper above skips its work for a
 * null receiver.
 */
fun GenericViewContextInterface?.canModifyDialog(): Boolean {
	if (this == null) {
		return false
	}

	return !isViewContextDying()
}

/**
 * Shows the dialog only while the view context is alive and the dialog is non-null.
 */
fun MaterialDialog?.showProgress(viewContextInterface: GenericViewContextInterface) {
	try {
		if (viewContextInterface.canModifyDialog() && this != null) {
			show()
		}
	} catch (ignore: Exception) {
	}
}

/**
 * Handles each of the three action buttons on its own, so a missing or unlabelled button does not
 * stop the others from being updated.
 */
fun MaterialDialog?.updateContentDescriptionsForDialog(context: Context) {
	if (this == null) return

	updateContentDescriptionForButton(context, getActionButton(DialogAction.NEGATIVE))
	updateContentDescriptionForButton(context, getActionButton(DialogAction.NEUTRAL))
	updateContentDescriptionForButton(context, getActionButton(DialogAction.POSITIVE))
}

private fun updateContentDescriptionForButton(context: Context, mdButton: MDButton?) {
	// Returns early for a missing button, a null label or an empty label, so unused buttons get no
	// content description.
	if (mdButton == null || mdButton.text == null || TextUtils.isEmpty(mdButton.text.toString())) return

	// The suffix is joined with no separator. A button labelled "OK" gets "OK" followed directly
	// by the content_description_button string, so any spacing must come from that resource.
	mdButton.contentDescription = mdButton.text.toString() + context.getString(R.string.content_description_button)
}
