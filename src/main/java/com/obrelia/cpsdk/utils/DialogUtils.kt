/*
 * Shows status dialogs built from one inflated layout, in either a popup or a full-screen form.
 * Both public entry points go through showDialogInternal, which applies optional client branding
 * colours, picks an icon and default title from the Status, fills the texts and then shows a
 * MaterialDialog. The layout's button dismisses the dialog and then notifies the caller's
 * listener. Popups can also close themselves on a timer after DISPLAY_TIME.
 */
package com.obrelia.cpsdk.utils

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.databinding.AppStatusDialogBinding
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.singleton.ConfigurationManager
import java.util.Timer
import java.util.TimerTask

object DialogUtils {

    /**
     * Resolved from the Koin root scope on the first dialog shown, so Koin must already be started
     * by then.
     */
    val configurationManager by lazy { getKoin().scopeRegistry.rootScope.get<ConfigurationManager>() }

    /**
     * Auto-close delay in milliseconds.
     */
    private const val DISPLAY_TIME = 3000L

    @JvmOverloads
    fun showDialog(aContext: Context, aTitle: String, aContentString: String, aStatus: Status, listener: DialogInterface.OnClickListener? = null, isAutoClose: Boolean = false) {
        // Popup form: no detail text and no custom button label.
        showDialogInternal(aContext, aTitle, aContentString, null, null, aStatus, listener, false, isAutoClose)
    }

    @JvmOverloads
    fun showFullScreenDialog(aContext: Context, aTitle: String?, aContentString: String, aContentDetailString: String?, aPosButtonString: String?, aStatus: Status, listener: DialogInterface.OnClickListener? = null) {
        // Full-screen form never auto-closes.
        showDialogInternal(aContext, aTitle, aContentString, aContentDetailString, aPosButtonString, aStatus, listener, true)
    }

    @JvmOverloads
    private fun showDialogInternal(aContext: Context, aTitle: String?, aContentString: String?, aContentDetailString: String?, aPosButtonString: String?, aStatus: Status, listener: DialogInterface.OnClickListener? = null, isFullScreen: Boolean, isAutoClose: Boolean = false) {
        val lBinding = AppStatusDialogBinding.inflate(LayoutInflater.from(aContext))
        // Each branding colour is optional. Stored values lack the leading '#', so "FF8800"
        // becomes "#FF8800", and an invalid value makes Color.parseColor throw
        // IllegalArgumentException.
        configurationManager.mainScreenConfiguration?.branding?.clientBranding?.apply {
            backgroundColor?.let { lBinding.alertDialog.setBackgroundColor(Color.parseColor("#$it")) }
            navigationBarBgColor?.let { lBinding.alertToolBar.setBackgroundColor(Color.parseColor("#$it")) }
            navigationBarTextColor?.let { lBinding.alertToolBarTitle.setTextColor(Color.parseColor("#$it")) }
        }
        // UNKNOWN yields three nulls, so the image keeps its layout state and a popup with a null
        // aTitle falls back to app_name.
        val (defaultTitle: String?, background: Int?, image: Int?) = when (aStatus) {
            Status.SUCCESS -> Triple(aContext.getString(R.string.str_common_success), R.drawable.bg_circle_green, R.drawable.ic_done_white)
            Status.ERROR -> Triple(aContext.getString(R.string.str_common_failure), R.drawable.bg_circle_white, R.drawable.ic_error_white)
            Status.WARNING -> Triple(aContext.getString(R.string.str_common_warning), R.drawable.bg_circle_orange, R.drawable.ic_warning_white)
            else -> Triple(null, null, null)
        }
        background?.let { lBinding.dialogImage.setBackgroundResource(it) }
        image?.let {
            lBinding.dialogImage.visibility = View.VISIBLE
            lBinding.dialogImage.setImageResource(image)
        }
        val viewHolder = DialogViewHolder(lBinding)
        viewHolder.binding.msgTxtView.setHtmlText(aContentString)
        viewHolder.binding.msgDetailTxtView.setHtmlText(aContentDetailString)
        viewHolder.binding.msgDetailTxtView.visibility = View.GONE
        viewHolder.binding.nextButton.setHtmlText(aPosButtonString, aContext.getString(com.obrelia.sdk.R.string.button_done))
        viewHolder.binding.alertToolBarTitle.setHtmlText(aTitle, aContext.getString(R.string.app_name))
        viewHolder.binding.alertToolBar.visibility = if (isFullScreen) View.VISIBLE else View.GONE
        // Declared before the click listener so the lambda captures the variable and sees the
        // dialog assigned below.
        var mDialog: MaterialDialog? = null
        // Not cancelable, so only the button or the auto-close timer can close the dialog.
        val mBuilder = MaterialDialog.Builder(aContext).customView(lBinding.root, false).cancelable(false)
        // Dismisses first, then passes the dialog and BUTTON_POSITIVE to the listener, if one was
        // given.
        viewHolder.binding.nextButton.setOnClickListener {
            mDialog?.dismiss()
            listener?.onClick(mDialog, DialogInterface.BUTTON_POSITIVE)
        }
        // The full-screen form builds FullSDialog from the same builder, while the popup uses the
        // dialog returned by mBuilder.show().
        mDialog = if (isFullScreen) {
            // This is the Full screen type dialog
            val fullScreenDialog = FullSDialog(mBuilder)
            fullScreenDialog.show()
            fullScreenDialog
        } else {
            // This is the Popup type dialog
            viewHolder.binding.alertToolBar.title = aTitle ?: defaultTitle ?: aContext.getString(R.string.app_name)
            mBuilder.show()
        }
        val lAnim = AnimationUtils.loadAnimation(aContext, android.R.anim.fade_in)
        lBinding.dialogImage?.startAnimation(lAnim)
        if (isAutoClose) {
            //close dialog after display time
            val timer = Timer()
            // One-shot task after 3000 ms. The isShowing check skips dialogs already closed by the
            // button, and cancel ends the Timer's thread.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if (mDialog?.isShowing == true) {
                        mDialog?.dismiss()
                    }
                    timer.cancel()
                }
            }, DISPLAY_TIME)
        }
    }

    /**
     * Only ERROR, SUCCESS and WARNING map to an icon and default title.
     */
    enum class Status {
        ERROR, SUCCESS, WARNING, UNKNOWN
    }

    private class DialogViewHolder(val binding: AppStatusDialogBinding)

    /**
     * Stretches the dialog window to fill the screen.
     */
    class FullSDialog(builder: MaterialDialog.Builder) : MaterialDialog(builder) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The window exists only once super.onCreate has run, so the layout is set after it.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
