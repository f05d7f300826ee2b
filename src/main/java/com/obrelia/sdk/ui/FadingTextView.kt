package com.obrelia.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation

/**
 * The progress view's text: it fades in from the start each time it is refreshed.
 */
class FadingTextView(context: Context, attrs: AttributeSet? = null) : AppTextView(context, attrs) {

    fun resetPosition() {
        clearAnimation()
        alpha = 1f
    }

    fun forceRefresh() {
        startAnimation(AlphaAnimation(0f, 1f).apply { duration = 500 })
    }
}
