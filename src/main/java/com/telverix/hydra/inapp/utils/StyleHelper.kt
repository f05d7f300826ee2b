/*
 * Turns the library's color resources into "#RRGGBB" strings and supplies fixed default text style
 * and size values, all returned as strings.
 */
package com.telverix.hydra.inapp.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.telverix.hydra.inapp.R

object StyleHelper {

    fun dfTextColor(context: Context): String {
        // The mask drops the alpha byte and %06X zero-pads to six upper-case hex digits, so
        // 0xFF0000FF becomes 0x0000FF and is formatted as "#0000FF". Each color method below
        // repeats this with a different resource.
        return String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.textColor))
    }

    fun dfBackgroundColor(context: Context): String {
        return String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.backgroundColor))
    }

    fun dfLayoutBackgroundColor(context: Context): String {
        return String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.layoutBackgroundColor))
    }

    fun dfPhoneBackgroundColor(context: Context): String {
        return String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.phoneBackgroundColor))
    }

    fun dfSelectedColor(context: Context): String {
        return String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.selectedColor))
    }

    fun dfUnselectedColor(context: Context): String {
        return String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.unselectedColor))
    }

    /**
     * These return constant strings rather than reading any resource.
     */
    fun dfTextStyle(): String {
        return "NORMAL"
    }

    fun dfTextSize(): String {
        return "16"
    }
}
