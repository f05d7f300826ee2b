/*
 * Swaps what a container shows for a fragment in one transaction, with an optional fade and
 * back-stack entry.
 */
package com.obrelia.util.utils

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object FragmentUtils {
    /**
     * Shows fragment, with arguments, in place of what containerId holds.
     */
    @JvmStatic
    fun replaceFragment(
        activity: FragmentActivity,
        fragment: Fragment,
        arguments: Bundle?,
        @IdRes containerId: Int,
        addToBackStack: Boolean = true,
        isAnimated: Boolean = true
    ) {
        // Set before the transaction so the arguments are in place when the fragment is created.
        fragment.arguments = arguments
        val transaction = activity.supportFragmentManager.beginTransaction()
        if (isAnimated) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        // The simple class name is both the tag and the back-stack name, so findFragmentByTag can
        // find the fragment by it.
        transaction.replace(containerId, fragment, fragment.javaClass.simpleName)
        if (addToBackStack) {
            transaction.addToBackStack(fragment.javaClass.simpleName)
        }
        transaction.commit()
    }
}
