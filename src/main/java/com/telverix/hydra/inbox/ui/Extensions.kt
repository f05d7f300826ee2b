/*
 * Small view helpers: bulk visibility setters for any number of views, a text-appearance setter, a
 * card background read from a style resource, and a formatter that turns a LocalDateTime into
 * display text.
 */
package com.telverix.hydra.inbox.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.TextViewCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

internal fun setVisibilityVisible(vararg views: View) {
    views.forEach {
        it.visibility = View.VISIBLE
    }
}

internal fun setVisibilityInvisible(vararg views: View) {
    views.forEach {
        it.visibility = View.INVISIBLE
    }
}

internal fun setVisibilityGone(vararg views: View) {
    views.forEach {
        it.visibility = View.GONE
    }
}

internal fun ImageView.setImage(id: Int) = this.setImageResource(id)

/**
 * Does nothing when either context or res is null; context is only checked, never passed on.
 */
internal fun TextView.setAppearance(context: Context?, res: Int?) {
    if (context != null && res != null)
        TextViewCompat.setTextAppearance(this, res)
}

/**
 * Reads cardBackgroundColor from the style res; with a null context nothing changes, and a style
 * without that attribute yields 0, a fully transparent color, which is still applied. The
 * TypedArray is recycled at the end.
 */
internal fun CardView.setCardAppearance(context: Context?,res: Int) {
    var color: Int? = null
    val a= context?.obtainStyledAttributes(res, androidx.cardview.R.styleable.CardView)
    if (a != null)
        color = a.getColor(androidx.cardview.R.styleable.CardView_cardBackgroundColor, 0)

    if (color != null)
        this.setBackgroundColor(color)

    a?.recycle()
}
/**
 * Interprets the value in the device's current time zone, then prints the day without padding, the
 * short month name, the year, and a 12-hour time with the AM/PM marker directly after the minutes;
 * the month and marker follow the locale.
 */
fun LocalDateTime.customFormat(locale: Locale = Locale.getDefault()): String {
    val instant = this.toInstant(TimeZone.currentSystemDefault())

    val date = Date(instant.toEpochMilliseconds())
    return SimpleDateFormat("d MMM yyyy, hh:mma", locale).format(date)
}
