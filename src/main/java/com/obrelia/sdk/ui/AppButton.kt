/*
 * Styles a button from the client branding held in the shared configuration, with each colour a
 * hex string without '#'. The font is read from the XML attributes. Colours and background are
 * changed only when both branding and attrs exist, and the widget type read from the styles picks
 * one of three looks: tinted rounded background, borderless link with a focus highlight, or a tint
 * of the existing background.
 */
package com.obrelia.sdk.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.obrelia.sdk.R

open class AppButton(
    aContext: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(aContext, attrs) {

    /**
     * The result is truncated toward zero, so 10 dp at density 1.5 gives 15 px and 4 dp at density
     * 2.75 gives 11 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    init {
        attrs?.run() {
            typeface = FontManager.readTypeFace(context.applicationContext, attrs)
        }
        // Without branding the button keeps its theme look; inside, `it` is the branding until an
        // inner let shadows it with a colour string.
        configurationManager.mainScreenConfiguration?.branding?.clientBranding?.let {
            attrs?.run() {
                // Gives DEFAULT when the widgetType attribute is not set, so the else branch is
                // used.
                val widgetType: WidgetType = getWidgetTypeFromStyles(context.applicationContext, attrs)
                when(widgetType) {
                    (WidgetType.BORDER_ONLY) -> {
                        it.buttonColor?.let {
                            // If buttonColor is null, the background stays as the theme made it.
                            aContext.getDrawable(R.drawable.round_corner_bg)?.apply {
                                // Color.parseColor throws IllegalArgumentException for a malformed
                                // value, which would fail construction of the view.
                                setTint(Color.parseColor("#$it"))
                                background = this
                            }
                        }
                        it.buttonTextColor?.let {
                            setTextColor(Color.parseColor("#$it"))
                        }
                    }
                    (WidgetType.BORDER_LESS) -> {
                        it.linkTextColor?.let {
                            setTextColor(Color.parseColor("#$it"))
                        }

                        // Only the horizontal padding is replaced; for example, at density 2.0 it
                        // becomes 20 px on each side, while top and bottom keep their inflated
                        // values.
                        val paddingPx = dpToPx(10)
                        setPadding(paddingPx, paddingTop, paddingPx, paddingBottom)

                        // Shape for border + background
                        val shape = GradientDrawable().apply {
                            setShape(GradientDrawable.RECTANGLE)
                            cornerRadius = 12f // optional: rounded corners
                            setColor(Color.TRANSPARENT)                    // normal background
                            setStroke(0, Color.TRANSPARENT)// normal border (transparent)
                        }
                        background = shape

                        // Set focus listener to highlight border and background
                        setOnFocusChangeListener { view, hasFocus ->
                            if (hasFocus) {
                                shape.setStroke(dpToPx(4), Color.parseColor("#7D7D7D"))
                                shape.setColor(Color.parseColor("#F5F5F5")) // light gray highlight
                            } else {
                                shape.setStroke(0, Color.TRANSPARENT)
                                shape.setColor(Color.TRANSPARENT)
                            }
                        }
                    }
                    else -> {
                        it.buttonColor?.let {
                            // Tints whatever background the theme or XML gave, rather than
                            // replacing it.
                            background.setTint(Color.parseColor("#$it"))
                        }

                        it.buttonTextColor?.let {
                            setTextColor(Color.parseColor("#$it"))
                        }
                    }
                }
            }
        }
    }
}
