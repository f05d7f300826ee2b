package com.obrelia.sdk.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

open class AppEditText(
    aContext: Context,
    attrs: AttributeSet? = null
): AppCompatEditText(aContext, attrs) {

    init {
        attrs?.run() {
            typeface = FontManager.readTypeFace(context.applicationContext, attrs)
        }

        // The branding's text colour, when there is one, applies even when attrs is null; hex without '#'.
        configurationManager.mainScreenConfiguration?.branding?.clientBranding?.primaryTextColor?.let { setTextColor(Color.parseColor("#$it")) }
    }
}
