/*
 * Colours a text view from client branding according to its WidgetType. The type is read from XML
 * at construction, but only when both branding and attrs exist. setWidgetStyle lets code change it
 * later. Both paths go through setWidgetStyleInternal, which reads the branding again on each call
 * and does nothing when there is none.
 */
package com.obrelia.sdk.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.obrelia.sdk.R

open class AppTextView(
    val aContext: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(aContext, attrs) {
    /**
     * Stays null when branding or attrs were missing at construction, so the first setWidgetStyle
     * call always applies.
     */
    var widgetType: WidgetType? = null

    init {
        attrs?.run() {
            typeface = FontManager.readTypeFace(context.applicationContext, attrs)
        }
        configurationManager.mainScreenConfiguration?.branding?.clientBranding?.let {
            attrs?.run {
                widgetType = getWidgetTypeFromStyles(context.applicationContext, attrs)
                setWidgetStyleInternal(widgetType)
            }
        }
    }

    private fun setWidgetStyleInternal(widgetType: WidgetType?) {
        configurationManager.mainScreenConfiguration?.branding?.clientBranding?.
        let {
            // A null type falls into the else branch.
            when(widgetType) {
                (WidgetType.WARNING) -> {
                    it.errorTextColor?.let {
                        setTextColor(Color.parseColor("#$it"))
                    }
                }
                (WidgetType.HINT) -> {
                    // Fallback order is hint colour, then primary text colour, then the hint_color
                    // resource.
                    it.hintTextColor?.let {
                        setTextColor(Color.parseColor("#$it"))
                    } ?: it.primaryTextColor?.let {
                        setTextColor(Color.parseColor("#$it"))
                    } ?: setTextColor(ContextCompat.getColor(aContext, R.color.hint_color))
                }
                (WidgetType.TITLE) -> {
                    it.primaryTextColor?.let {
                        setTextColor(Color.parseColor("#$it"))
                    } ?: setTextColor(ContextCompat.getColor(aContext, R.color.hint_color))

                    // The background changes only when titleBgColor is set; otherwise it keeps its
                    // previous value.
                    it.titleBgColor?.let {
                        setBackgroundColor(Color.parseColor("#$it"))
                    }
                }
                else -> {
                    it.primaryTextColor?.let {
                        setTextColor(Color.parseColor("#$it"))
                        // The transparent background is set only when primaryTextColor exists.
                        setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            }
        }
    }

    open fun setWidgetStyle(type: WidgetType) {
        // Skips when the type is unchanged, so a type set from XML is not reapplied even if the
        // branding changed since.
        if (widgetType == type) return

        widgetType = type
        setWidgetStyleInternal(type)
    }
}
