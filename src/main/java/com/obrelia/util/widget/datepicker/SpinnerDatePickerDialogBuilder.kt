/*
 * Collects date picker options through chained setters, each returning the builder, and applies
 * them in build, which needs context to have been set. Dates become Calendars at local midnight
 * through date.
 */
package com.obrelia.util.widget.datepicker

import android.app.DatePickerDialog
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.DatePicker
import java.util.Calendar

/**
 * Builds a date picker dialog in spinner mode. Months are 0-based, as in DatePicker.
 */
class SpinnerDatePickerDialogBuilder {

    fun interface OnDateSetListener {
        fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var context: Context? = null
    private var callback: OnDateSetListener? = null
    private var showDaySpinner = true
    private var showTitle = true
    private var defaultDate: Calendar = Calendar.getInstance()
    private var minDate: Calendar? = null
    private var maxDate: Calendar? = null

    fun context(context: Context) = apply { this.context = context }

    fun callback(callback: OnDateSetListener) = apply { this.callback = callback }

    fun showDaySpinner(showDaySpinner: Boolean) = apply { this.showDaySpinner = showDaySpinner }

    fun showTitle(showTitle: Boolean) = apply { this.showTitle = showTitle }

    /**
     * monthOfYear 11 selects December, since months count from 0.
     */
    fun defaultDate(year: Int, monthOfYear: Int, dayOfMonth: Int) = apply { defaultDate = date(year, monthOfYear, dayOfMonth) }

    fun minDate(year: Int, monthOfYear: Int, dayOfMonth: Int) = apply { minDate = date(year, monthOfYear, dayOfMonth) }

    fun maxDate(year: Int, monthOfYear: Int, dayOfMonth: Int) = apply { maxDate = date(year, monthOfYear, dayOfMonth) }

    fun build(): DatePickerDialog {
        // The holo light dialog theme shows the picker as spinners; a chosen date goes to
        // callback, or is dropped when none is set.
        val dialog = DatePickerDialog(
            context!!, android.R.style.Theme_Holo_Light_Dialog,
            { view, year, month, day -> callback?.onDateSet(view, year, month, day) },
            defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH)
        )
        // Each bound applies only when its setter was called.
        minDate?.let { dialog.datePicker.minDate = it.timeInMillis }
        maxDate?.let { dialog.datePicker.maxDate = it.timeInMillis }
        if (!showDaySpinner) {
            // Hides the day column by the platform's own view id "day"; where the picker has no
            // such view, the ?. call leaves it shown.
            dialog.datePicker.findViewById<View>(Resources.getSystem().getIdentifier("day", "id", "android"))
                ?.visibility = View.GONE
        }
        if (!showTitle) {
            dialog.setTitle("")
        }
        return dialog
    }

    private fun date(year: Int, monthOfYear: Int, dayOfMonth: Int): Calendar =
        Calendar.getInstance().apply {
            // clear zeroes the time fields, so a bound falls on local midnight of that day.
            clear()
            set(year, monthOfYear, dayOfMonth)
        }
}
