/*
 * Holds UI and result helpers for the SDK: privacy-policy button setup, the lazily resolved
 * ConfigurationManager, two password maskers, border and HTML text helpers, handling of a sentinel
 * string, silent text updates on edit fields, and parsing of activity results into SDKResult.
 */
package com.obrelia.sdk

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.text.Html
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.navigation.findNavController
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.sdk.ui.AppButton
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.obrelia.util.widget.AccessibleMaterialEditText
import com.obrelia.util.widget.doMasking
import com.pridalia.cpservicelog.CPServiceLogger

fun AppButton.setupPrivacyPolicy(context: Activity, widgetConfiguration: WidgetConfiguration) {
    // With no resources map, the method returns without touching visibility; a missing or empty
    // label hides the button.
    val otherResourcesMap = widgetConfiguration.otherResourcesMap ?: return
    val link = otherResourcesMap["privacyPolicy.label"]
        ?.takeIf { it.isNotEmpty() }
    if (link == null) {
        isVisible = false
        return
    }

    setHtmlText(link)
    // Text color from the client branding, black by default
    val clientBranding = configurationManager.mainScreenConfiguration?.branding?.clientBranding
    // colorHex must be bare hex such as "000000", because Color.parseColor throws
    // IllegalArgumentException on a malformed value.
    val colorHex = clientBranding?.primaryTextColor ?: "000000"
    setTextColor(Color.parseColor("#${colorHex}"))

    // Set padding
    val paddingHorizontal = (8 * context.resources.displayMetrics.density).toInt()
    updatePadding(left = paddingHorizontal, right = paddingHorizontal)
    // Create background drawable
    val drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = 12f
        setColor(Color.TRANSPARENT)
        setStroke(0, Color.TRANSPARENT)
    }
    background = drawable

    // The listener changes the same drawable that was set as the background, so the grey stroke
    // and fill appear on focus and clear when focus is lost.
    onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            drawable.setStroke(4, Color.parseColor("#7D7D7D"))
            drawable.setColor(Color.parseColor("#F5F5F5"))
        } else {
            drawable.setStroke(0, Color.TRANSPARENT)
            drawable.setColor(Color.TRANSPARENT)
        }
    }

    isVisible = true
    setOnClickListener {
        // The privacy policy widget is injected from this configuration before navigation starts.
        injectPrivacyPolicyWidget(widgetConfiguration)
        findNavController().navigate(
            R.id.singleWidgetFragment,
            Bundle().apply { putString("WIDGET_ID", PRIVACY_POLICY_WIDGET_NAME) })
    }

}

/**
 * Resolved from the Koin root scope on first access, so ConfigurationManager must be registered
 * before anything reads it.
 */
val configurationManager: ConfigurationManager by lazy {
    getKoin().scopeRegistry.rootScope.get<ConfigurationManager>()
}

/**
 * Shows only the last four characters. For length 16, index > 11 keeps indices 12 to 15, so the
 * text reads as twelve stars and the last four digits. For length 4 or less, nothing is masked. A
 * null source throws when length is read.
 */
val cardNumberMasker: PasswordTransformationMethod = object : PasswordTransformationMethod() {
    override fun getTransformation(source: CharSequence?, view: View?): CharSequence {
        return MaskedSequence(source)
    }

    inner class MaskedSequence constructor(val source: CharSequence?) : CharSequence {

        override val length: Int
            get() = source!!.length

        override fun get(index: Int): Char {
            return if (index > this.length - 5) source!![index] else '*'
        }

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            // Builds the substring from masked characters, so copying a range exposes no more than
            // what is displayed.
            return String(CharArray(endIndex - startIndex) { get(startIndex + it) })
        }
    }

}

val customMasker: PasswordTransformationMethod =
    object : PasswordTransformationMethod() {
        override fun getTransformation(
            source: CharSequence?,
            view: View?,
        ): CharSequence {
            // A null source throws here. Text of five characters or fewer is returned unmasked;
            // longer text goes through doMasking with "S1".
            with(source!!) {
                return if (length > 5)
                    doMasking("S1", toString())
                else
                    this
            }
        }
    }

/**
 * Replaces the view's whole background with a stroke-only rectangle.
 */
fun View.drawBorder(aBorderColor: Int, aBorderWidth: Float) {
    val shapeDrawable = ShapeDrawable()
    shapeDrawable.shape = RectShape()
    shapeDrawable.paint.color = aBorderColor
    shapeDrawable.paint.strokeWidth = aBorderWidth
    shapeDrawable.paint.style = Paint.Style.STROKE
    background = shapeDrawable
}

fun TextView.setHtmlText(str: String?, defaultStr: String = "") {
    // Null or empty input sets defaultStr as plain text instead of parsing HTML.
    val value = if (str.isNotNullAndNotEmpty()) Html.fromHtml(str) else defaultStr
    setText(value, TextView.BufferType.SPANNABLE)
}

fun Activity.setHtmlTitle(str: String?, defaultStr: String = "") {
    title = if (str.isNotNullAndNotEmpty()) Html.fromHtml(str) else defaultStr
}

/**
 * True only for the exact text "2147483647".
 */
fun String.isUserDeletedAltString() = this == Int.MAX_VALUE.toString()

/**
 * Blanks the value only when the key exists and equals that sentinel; keys are never added or
 * removed.
 */
fun MutableMap<String, String>.replaceUserDeletedAltString(key: String) {
    if (get(key)?.isNotNullAndNotEmpty() == true && get(key)!!.isUserDeletedAltString())
        this[key] = ""
}

fun AccessibleMaterialEditText.setTextSilently(textWatcher: TextWatcher?, aText: String) {
    // The watcher is detached so that setText does not fire it, the cursor is moved to the end,
    // and the watcher is reattached.
    removeTextChangedListener(textWatcher)
    setText(aText)
    setSelection(aText.length)
    addTextChangedListener(textWatcher)
}

fun parseOnActivityResultInternal(requestCode: Int, resultCode: Int, data: Intent?): SDKResult<String>? {
    // The service log is deleted on every call, even when the result is not handled here.
    CPServiceLogger.deleteLog()
    if (1080 == requestCode) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val resultMap = data?.extras
                if (resultMap != null) {
                    // When both keys are present, ERROR takes precedence, and both come back in
                    // the result field with no SDKError attached.
                    if (resultMap.containsKey("ERROR")) {
                        return SDKResult(
                            result = resultMap.getString("ERROR"),
                        )
                    } else if (resultMap.containsKey("RESULT")) {
                        return SDKResult(
                            result = resultMap.getString("RESULT"),
                        )
                    }
                }
            }
            // Cancellation is the only case mapped to an SDKError.
            Activity.RESULT_CANCELED -> return SDKResult(
                null,
                SDKError(SDKErrorCode.USER_CANCELLED, "")
            )
        }
    }
    // Any other request or result code, or RESULT_OK without extras or either key, yields null.
    return null
}
