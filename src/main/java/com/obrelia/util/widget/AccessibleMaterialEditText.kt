/*
 * Draws the floating label a second time on top of what MaterialEditText draws, with its own
 * paint. The label is hidden when there is no label text, or while it has not started animating
 * in, unless it is always shown. Its colour comes from the label colour or, failing that, the hint
 * colours, with the alpha channel replaced. The alpha scales with the float-in fraction and is
 * lowered by minUnfocusedOpacity whenever the view is disabled or unfocused.
 */
package com.obrelia.util.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import com.rengwuxian.materialedittext.MaterialEditText

class AccessibleMaterialEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : MaterialEditText(context, attrs, defStyleAttr) {

    /**
     * Minimum opacity multiplier applied to the floating label when the view
     * is disabled or does not have focus.
     */
    var minUnfocusedOpacity: Float = 0.7f
        set(value) {
            // Out-of-range values are clamped rather than rejected: 1.5 becomes 1 and -0.2 becomes
            // 0.
            field = value.coerceIn(0f, 1f)
            // Redraws right away so the label picks up the new opacity.
            invalidate()
        }

    private val overlayPaint: TextPaint

    init {
        overlayPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            // Falls back to the paint's own default typeface when no accent typeface is set.
            typeface = accentTypeface ?: this.typeface
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val text = floatingLabelText
        val currentAnimFraction = floatingLabelFraction
        val alwaysShowFloatingLabel = isFloatingLabelAlwaysShown

        if (text.isNullOrEmpty() || (!alwaysShowFloatingLabel && currentAnimFraction <= 0f)) {
            return
        }

        overlayPaint.textSize = floatingLabelTextSize.toFloat()

        var textColor = floatingLabelTextColor
        val hintTextColors = hintTextColors
        var defaultColor = Color.BLACK
        // -1 means no explicit label colour. The label then uses the focused hint colour while
        // focused, or the default hint colour when not, and black when there are no hint colours.
        if (textColor == -1) {
            if (hintTextColors != null) {
                defaultColor = hintTextColors.defaultColor
            }
            if (hintTextColors != null) {
                textColor = hintTextColors.getColorForState(
                    intArrayOf(android.R.attr.state_focused),
                    defaultColor
                )
            } else {
                textColor = defaultColor
            }
            if (!hasFocus()) {
                textColor = defaultColor
            }
        }

        // Keeps only the RGB bits and forces full opacity, for example 0x80FF0000 becomes
        // 0xFFFF0000, so the alpha set below is the only transparency applied.
        overlayPaint.color = -0x1000000 or (textColor and 0xFFFFFF)

        val effectiveFraction = if (alwaysShowFloatingLabel) 1f else currentAnimFraction.coerceIn(0f, 1f)

        val stateMultiplier = if (isEnabled && hasFocus()) 1f else minUnfocusedOpacity
        // Example: fraction 0.5 while unfocused with multiplier 0.7 gives 255 × 0.5 × 0.7 = 89.25,
        // truncated to 89.
        val finalAlpha = (255f * effectiveFraction * stateMultiplier).toInt()
        overlayPaint.alpha = finalAlpha.coerceIn(0, 255)

        val textWidth = overlayPaint.measureText(text.toString())
        val originX = scrollX + paddingLeft
        val rightEdge = scrollX + width - paddingRight
        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        var x = originX
        when {
            // RTL layout direction right-aligns the label even without right gravity.
            gravity and Gravity.RIGHT == Gravity.RIGHT || isRtl -> {
                x = (rightEdge - textWidth).toInt()
            }

            gravity and Gravity.LEFT == Gravity.LEFT -> {
                // Do nothing, keep x at originX
            }

            else -> {
                // Center horizontally
                x += innerPaddingLeft + ((width - innerPaddingLeft - innerPaddingRight - textWidth).toInt() / 2)
            }
        }

        // The baseline starts at maxY and rises by floatingLabelPadding as progress goes to 1.
        // With top padding 10, text size 12 and label padding 8, it moves from 30 to 22, shifted
        // by scrollY.
        val maxY = innerPaddingTop + floatingLabelTextSize + floatingLabelPadding
        val progress = if (alwaysShowFloatingLabel) 1f else currentAnimFraction
        val y = (maxY - floatingLabelPadding * progress + scrollY).toInt()

        canvas.drawText(text.toString(), x.toFloat(), y.toFloat(), overlayPaint)
    }

}
