package com.obrelia.sdk.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox

open class AppCheckBox(
    aContext: Context,
    attrs: AttributeSet? = null
) : AppCompatCheckBox(aContext, attrs) {
    init {
        attrs?.run() {
            typeface = FontManager.readTypeFace(context.applicationContext, attrs)
        }
        // Text colour is applied even when attrs is null; the configured value is hex without '#'.
        setTextColor(Color.parseColor("#${configurationManager.mainScreenConfiguration?.branding?.clientBranding?.primaryTextColor}"))
    }
}
