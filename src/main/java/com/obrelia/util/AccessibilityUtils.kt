package com.obrelia.util

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

/**
 * Does nothing when accessibility is off. Otherwise it builds a focus event for the view so an
 * active accessibility service can announce it.
 */
fun sendAccessibilityFocusEvent(view: View) {
    val accessibilityManager = view.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    if (!accessibilityManager.isEnabled) {
        return
    }
    val eventType = AccessibilityEvent.TYPE_VIEW_FOCUSED
    val event = AccessibilityEvent.obtain(eventType)
    event.setSource(view)
    event.packageName = view.context.packageName
    event.className = view.javaClass.name
    event.isEnabled = view.isEnabled
    accessibilityManager.sendAccessibilityEvent(event)
}

/**
 * Uses List.toString, so "123" becomes "[1 , 2 , 3 ]". Null or empty input gives "".
 */
fun splitNumberIntoDigits(number: String?): String {
    return number?.takeIf { it.isNotEmpty() }?.let {
        // split string into a CharArray and map the array into a list of strings with a space after each element
        it.toCharArray().toList().map { "$it " }.toString()
    } ?: ""
}
