/*
 * Holds a row of buttons inflated from layout resources and sends every button click to one
 * listener. setOnClickListener only stores that listener, and each added button reports its click
 * to this view. This view then passes on the clicked child, so the caller can tell buttons apart
 * by the id given to addButton. Each constructor sets up the inflater, which addButton needs.
 */
package com.obrelia.util.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obrelia.util.library.R

class ActionButtonWidget : LinearLayout, View.OnClickListener {
    internal var clickListener: View.OnClickListener? = null
    lateinit var layoutInflater: LayoutInflater

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    fun init(context: Context) {
        layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    }
    /**
     * viewResource must hold an ImageView with id imageView and a TextView with id button; if
     * either is missing, the call on the null result throws. The view is inflated without being
     * attached, then appended after any existing buttons.
     */
    fun addButton(viewId: Int, viewResource: Int, iconResource: Int, buttonText: Int) {
        val view = layoutInflater.inflate(viewResource, this, false)
        view.id = viewId
        view.findViewById<ImageView>(R.id.imageView).setImageDrawable(ContextCompat.getDrawable(context, iconResource))
        view.findViewById<TextView>(R.id.button).setText(buttonText)
        view.setOnClickListener(this)
        addView(view)
    }

    /**
     * Stores the listener instead of passing it to super, so it receives the button clicks routed
     * through onClick.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l;
    }

    /**
     * v is the tapped button, carrying the viewId it was given.
     */
    override fun onClick(v: View) {
        clickListener?.onClick(v);
    }
}
