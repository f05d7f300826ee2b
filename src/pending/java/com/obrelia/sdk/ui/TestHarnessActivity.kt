package com.obrelia.sdk.ui

import android.os.Bundle
import com.obrelia.util.utils.FragmentUtils

class TestHarnessActivity: SDKActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launching intent's extras are passed straight to the widget fragment. This also runs
        // again after recreation, which replaces the fragment.
        replaceFragment(intent.extras)
    }

    /**
     * The fragment is kept off the back stack, so back navigation does not pop it.
     */
    fun replaceFragment(bundleExtras: Bundle?){
        FragmentUtils.replaceFragment(this, WidgetFragment(), bundleExtras, android.R.id.content,
            addToBackStack = false, isAnimated = false)
    }

}
