/*
 * Wraps a password field holder and an image button, and makes the button switch the field between
 * hidden and shown text. Children are picked up as they are added, in either order, and the field
 * and button are first updated once both are present. passwordVisible starts false, so the first
 * update shows the hidden state. Each toggle flips the flag and redoes the whole update: icon,
 * accessibility text and input type.
 */
package com.obrelia.util.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import com.obrelia.util.library.R

class PasswordMaterialEditTextHolder : FrameLayout {
    /**
     * The most recently added ImageButton; any earlier one keeps its click listener.
     */
    private var passwordButton: ImageButton? = null

    private var passwordVisible = false

    private var materialEditTextHolder: MaterialEditTextHolder? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, style: Int) : super(context, attrs, style)

    /**
     * Called for each child as it is added, including inflated ones.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)

        if (child is MaterialEditTextHolder) {
            materialEditTextHolder = child
        }

        if (child is ImageButton) {
            passwordButton = child
            // The button itself stores no state; each click only flips the flag and redraws.
            passwordButton?.run { setOnClickListener { togglePasswordVisible() } }
            passwordButton?.run {
                alpha = 0.65f
                setBackgroundColor(resources.getColor(android.R.color.transparent))
            }
        }

        // The children can arrive in either order, so this check only passes after the second of
        // the two arrives.
        if (passwordButton != null && materialEditTextHolder != null) {
            updatePasswordUI()
        }
    }

    /**
     * Does nothing until a holder with a non-null edit text exists.
     */
    private fun updatePasswordUI() {
        materialEditTextHolder?.run {
            val edt = materialEditText ?: return

            // Read before the input type changes, then put back afterwards, so the caret stays
            // where it was.
            val cursorPosition = edt.selectionStart
            val inputType = edt.inputType

            if (passwordVisible) {
                passwordButton?.run {
                    contentDescription = resources
                            .getString(R.string.content_description_password_visibility_off, edt.hint)
                    setImageDrawable(resources.getDrawable(R.drawable.ic_eye_strike))
                }
                // The mask 0xfff00f clears the 0xff0 bits and any bit above 0xffffff, then ORs in
                // 0x90 here versus 0x80 below. For example, 0x81 becomes 0x01, then 0x91 here or
                // 0x81 below.
                setInputType((inputType and 0xfff00f) or 0x90)
            } else {
                passwordButton?.run {
                    contentDescription = resources
                            .getString(R.string.content_description_password_visibility_on, edt.hint)
                    setImageDrawable(resources.getDrawable(R.drawable.ic_eye))
                }
                setInputType((inputType and 0xfff00f) or 0x80)
            }
            edt.setSelection(cursorPosition)
        }
    }

    /**
     * Returns null until a MaterialEditTextHolder child has been added.
     */
    fun getMaterialEditTextHolder(): MaterialEditTextHolder? {
        return materialEditTextHolder
    }

    fun togglePasswordVisible() {
        passwordVisible = !passwordVisible
        updatePasswordUI()
    }
}
