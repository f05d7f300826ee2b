package com.telverix.hydra.inbox.ui.utils

import android.text.TextUtils
import android.util.LayoutDirection
import android.util.Log
import android.view.View
import java.util.Locale

/**
 * Holds no locale state; each call reads the current default, so locale changes are picked up.
 */
class NotificationCenterLayoutDirectionManager {
    private val TAG = "NCLayoutDirectionMgr"
    
    /**
     * Detects the layout direction based on the system's default locale
     * @return Int - [LayoutDirection.LTR] or [LayoutDirection.RTL]
     */
    fun getLayoutDirection(): Int {
        val currentLocale = getCurrentLocale()
        // The View.LAYOUT_DIRECTION_* result is mapped to android.util.LayoutDirection constants,
        // which callers compare against.
        val detectedDirection = TextUtils.getLayoutDirectionFromLocale(currentLocale)
        val isRTL = detectedDirection == View.LAYOUT_DIRECTION_RTL
        
        Log.d(TAG, "getLayoutDirection() - Locale: ${currentLocale.language}_${currentLocale.country}, " +
                "DisplayName: ${currentLocale.displayName}, " +
                "DetectedDirection: ${if (isRTL) "RTL" else "LTR"} ($detectedDirection)")
        
        return if (isRTL) {
            LayoutDirection.RTL
        } else {
            LayoutDirection.LTR
        }
    }
    
    /**
     * Checks if the current system locale is RTL (Right-to-Left)
     * @return Boolean - true if RTL, false if LTR
     */
    fun isRTL(): Boolean {
        // Goes through getLayoutDirection, so each call also writes a debug log line.
        return getLayoutDirection() == LayoutDirection.RTL
    }
    
    /**
     * Gets the current system locale
     * @return Locale - The current default locale
     */
    fun getCurrentLocale(): Locale {
        // This is the JVM default locale, not the notification center config locale used for
        // timestamp formatting.
        return Locale.getDefault()
    }
    
    /**
     * Gets the layout direction for a specific locale
     * @param locale The locale to check
     * @return Int - [LayoutDirection.LTR] or [LayoutDirection.RTL]
     */
    fun getLayoutDirectionForLocale(locale: Locale): Int {
        // Same mapping as getLayoutDirection, but for the given locale instead of the default.
        val detectedDirection = TextUtils.getLayoutDirectionFromLocale(locale)
        val isRTL = detectedDirection == View.LAYOUT_DIRECTION_RTL
        
        Log.d(TAG, "getLayoutDirectionForLocale() - Locale: ${locale.language}_${locale.country}, " +
                "DisplayName: ${locale.displayName}, " +
                "DetectedDirection: ${if (isRTL) "RTL" else "LTR"} ($detectedDirection)")
        
        return if (isRTL) {
            LayoutDirection.RTL
        } else {
            LayoutDirection.LTR
        }
    }
}
