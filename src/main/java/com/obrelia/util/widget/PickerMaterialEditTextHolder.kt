/*
 * Turns a field holder into a tap-to-pick control. The field cannot take focus, and taps on the
 * holder fire the field's click listener. A drop-down arrow is added at the top end. Listeners set
 * on the holder are passed to the field, so one tap path reaches the caller's listener.
 */
package com.obrelia.util.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.obrelia.util.library.R
import com.rengwuxian.materialedittext.MaterialEditText

class PickerMaterialEditTextHolder : MaterialEditTextHolder {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // The ?. calls below do nothing if materialEditText is still null after the parent's
        // addView.
        super.addView(child, index, params)
        if (child is MaterialEditText) {
            // Calls super so the holder's own listener is set, not redirected to the field by the
            // override below.
            super.setOnClickListener { materialEditText?.callOnClick() }
            materialEditText?.setOnClickListener(null)
            materialEditText?.isFocusable = false

            val imgView = ImageView(context)
            // The ImageView is not a MaterialEditText, so adding it back through this method does
            // not repeat this block.
            imgView.setImageDrawable(resources.getDrawable(R.mipmap.arrow))
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.END or Gravity.TOP
            // Converts 20dp to pixels; at a density of 2.0 that gives 40.
            lp.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            addView(imgView, lp)

        }
    }

    /**
     * Taps on the holder reach this listener through callOnClick on the field.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        materialEditText?.setOnClickListener(l)

    }
}
