package com.obrelia.sdk.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat

/**
 * Reads the font a view's XML names in android:fontFamily; null when it names no font resource.
 */
object FontManager {
    fun readTypeFace(context: Context, attrs: AttributeSet): Typeface? {
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.fontFamily))
        val fontId = typedArray.getResourceId(0, 0)
        typedArray.recycle()
        return if (fontId == 0) null else ResourcesCompat.getFont(context, fontId)
    }
}
