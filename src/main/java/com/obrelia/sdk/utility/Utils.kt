package com.obrelia.sdk.utility

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty
import java.text.SimpleDateFormat
import kotlin.math.roundToInt
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

fun colorAlphaModifier(originalColor: String, alpha: Double): String {
    // Example: an alpha of 0.5 gives 127.5, which rounds to 128, or "80", so "#FF0000" becomes
    // "#80FF0000". An alpha outside 0..1 gives more than two hex digits or a negative value.
    val opacity = (alpha * 255).roundToInt().toLong()
    val alphaHex = java.lang.Long.toHexString(opacity)
    // Single digits are padded, so 10 gives "0a".
    val newAlpha = if (alphaHex.length == 1) "0$alphaHex" else alphaHex
    // Every "#" gets the prefix, and a string without "#" comes back unchanged.
    return originalColor.replace("#", "#$newAlpha")
}

/**
 * This function checks whether aDate strictly matches the given format
 *
 * @param aInputFormat Date format of aDate
 * @param aDate Date in string formatted as per aInputFormat
 * @return true if aDate can be parsed with aInputFormat, false otherwise
 */
fun isValidDateAndFormat(aInputFormat: String?, aDate: String): Boolean {
    if (TextUtils.isEmpty(aInputFormat) || TextUtils.isEmpty(aDate)) {
        return false
    }

    return try {
        val sdf = SimpleDateFormat(aInputFormat)
        // Strict parsing rejects out-of-range fields such as month 13. parse(String) reads from
        // the start and need not use the whole string.
        sdf.isLenient = false
        sdf.parse(aDate)
        // All is okay if no error occurs so far
        true
    } catch (exception: Exception) {
        false
    }
}

/**
 * This function will return aDate in applicable format
 *
 * @param aInputFormat Date format of aDate
 * @param aDate Date in string formatted as per aInputFormat
 * @return Date in string as per aInputFormat or empty string if date is not valid
 */
fun getValidDisplayDateStr(aInputFormat: String?, aDate: String): String {
    if (TextUtils.isEmpty(aInputFormat) || TextUtils.isEmpty(aDate)) {
        return ""
    }

    // The date is checked with SimpleDateFormat and then parsed with Joda. The pattern must work
    // in both, otherwise the catch returns "".
    if (!isValidDateAndFormat(aInputFormat, aDate)) {
        return ""
    }

    return try {
        val strDate = DateTimeFormat.forPattern(aInputFormat).parseLocalDate(aDate)
        // The date is formatted back with the same pattern it was parsed with.
        strDate.toString(aInputFormat)
    } catch (exception: Exception) {
        FDLogger.d("Test", "Failed to format [$aInputFormat -----  $aDate]")
        return ""
    }
}

/**
 * This function will return aDate parsed as a LocalDate
 *
 * @param aInputFormat Date format of aDate
 * @param aDate Date in string formatted as per aInputFormat
 * @return Parsed date or null if date is not valid
 */
fun getValidDisplayDate(aInputFormat: String?, aDate: String): LocalDate? {
    if (TextUtils.isEmpty(aInputFormat) || TextUtils.isEmpty(aDate)) {
        return null
    }

    if (!isValidDateAndFormat(aInputFormat, aDate)) {
        return null
    }

    return try {
        DateTimeFormat.forPattern(aInputFormat).parseLocalDate(aDate)
    } catch (exception: Exception) {
        FDLogger.d("Test", "Failed to format [$aInputFormat -----  $aDate]")
        return null
    }
}

/** This function will return the given date in given string format
 * @param aInputFormat Date format to apply
 * @param year Year of the date
 * @param month Month of the date
 * @param day Day of the date
 * @return Date in string as per aInputFormat, or as yyyy-MM-dd if formatting fails
 */
fun getValidDisplayDateStr(aInputFormat: String?, year: Int, month: Int, day: Int): String {
    LocalDate(year, month, day).toString("yyyy-MM-dd")
    try {
        // Only a failing pattern falls through to the ISO fallback. An impossible date such as
        // month 13 throws again on the fallback line and leaves the method.
        return LocalDate(year, month, day).toString(aInputFormat)
    } catch (exception: Exception) {
        FDLogger.d("Test", "Failed to format [$aInputFormat -----  $year, $month, $day]")
    }
    return LocalDate(year, month, day).toString("yyyy-MM-dd")
}

/**
 * This function will return aDate with conversion from one format to another
 *
 * @param aFromFormat Date format of aDate
 * @param aToFormat Specified date format
 * @param aDate Date in string formatted as per aFromFormat
 * @return Date in string as per aToFormat or empty string if format is invalid or conversion fails
 */
fun convertDate(aFromFormat: String?, aToFormat: String?, aDate: String): String {
    return try {
        // An invalid date or a null or empty aToFormat both end as "".
        val validDate = getValidDisplayDate(aFromFormat, aDate)?.
        let { if (aToFormat.isNotNullAndNotEmpty()) it else null }?.
        let { it.toString(aToFormat) }
        validDate ?: ""
    } catch (exception: Exception) {
        FDLogger.d("Test", "Failed to format [$aFromFormat ==> $aToFormat -----  $aDate]")
        ""
    }
}

fun View.updateBottomMargin(newMargin: Int) {
    // Throws if layoutParams is null or not MarginLayoutParams.
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.bottomMargin = newMargin
    // Assigning the params back makes the view pick up the changed margin.
    layoutParams = params
}
