/*
 * Provides a base fragment that carries injected system managers and shared preferences. It
 * inflates the subclass's layoutId in onCreateView, passes the view to bindViews, and restores
 * Icepick state in onCreate only when a saved bundle exists. On each resume it pushes a non-empty
 * title either to the activity or to the subclass's toolbar, which it installs as the support
 * action bar. It hides the soft keyboard when the view is destroyed and logs each lifecycle step
 * under one tag.
 */
package com.obrelia.util.base

import android.app.NotificationManager
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.obrelia.util.dagger.EventHandler
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.widget.GenericViewContextInterface

import icepick.Icepick

import javax.inject.Inject

/**
 * Base fragment that holds common utilities and the injected singleton managers.
 */
abstract class FDFragment : Fragment(), GenericViewContextInterface {
    /**
     * Field injection fills these lateinit fields; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var connectivityManager: ConnectivityManager

    @Inject
    lateinit var notificationManager: NotificationManager

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var telephonyManager: TelephonyManager

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    lateinit var wifiManager: WifiManager

    @Inject
    lateinit var eventHandler: EventHandler

    /**
     * Default value returned by shouldShowBackButton, which controls the up arrow only when a
     * toolbar is present.
     */
    var showBackButton: Boolean = true

    /**
     * Detects when the activity is being destroyed, or the fragment has been removed/is dying.
     */
    override fun isViewContextDying(): Boolean {
        // True once the fragment is being removed or is detached, or once its host activity is
        // gone, destroyed or finishing.
        return isRemoving || isDetached || isActivityDying
    }

    /**
     * A null activity counts as dying, and the || short-circuit means the !! dereferences only run
     * when the activity is attached.
     */
    private val isActivityDying: Boolean
        get() = activity == null || activity!!.isDestroyed || activity!!.isFinishing

    protected open fun shouldShowBackButton(): Boolean {
        return showBackButton
    }

    /**
     * Layout resource inflated by onCreateView; every subclass must supply it.
     */
    protected abstract val layoutId: Int

    /**
     * When this is null or empty, onResume leaves both the activity and toolbar titles untouched.
     */
    abstract val title: String?

    protected open val toolbar: Toolbar?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FDLogger.d(LOG_TAG, "%s onCreate", javaClass.simpleName)

        // Runs on every create, before any Icepick restore in onSubsequentCreate.
        bindSingletons()

        // A null bundle means a first creation, so the restore step is skipped.
        if (savedInstanceState != null) {
            onSubsequentCreate(savedInstanceState)
        }
    }

    /**
     * Hook for subclasses to bind injected singleton objects.
     */
    open protected fun bindSingletons() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        FDLogger.d(LOG_TAG, "%s onCreateView", javaClass.simpleName)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(layoutId, container, false)

        bindViews(view)

        return view
    }

    /**
     * Hook for subclasses to bind views of the inflated layout.
     */
    open protected fun bindViews(view: View) {

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FDLogger.d(LOG_TAG, "%s onViewCreated saved instance state is %s", javaClass.simpleName, savedInstanceState?.toString() ?: "null")
    }

    /**
     * Restores the icepick instance of a fragment.  This method is invoked only when the fragment
     * is created again with a saved state.
     * @param savedInstanceState The saved state bundle.
     */
    protected open fun onSubsequentCreate(savedInstanceState: Bundle) {
        Icepick.restoreInstanceState(this, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the Icepick-annotated fields that onSubsequentCreate restores on the next create.
        Icepick.saveInstanceState(this, outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // hideKeyboard skips the call when the fragment has no view.
        hideKeyboard()
    }

    open protected fun hideKeyboard() {
        view?.let { view -> inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0) }
    }

    override fun onStart() {
        super.onStart()
        FDLogger.d(LOG_TAG, "%s onStart", javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        FDLogger.d(LOG_TAG, "%s onResume", javaClass.simpleName)

        // With title "Settings" and no toolbar, only the activity title changes; with a toolbar,
        // that toolbar becomes the support action bar, and its up arrow follows
        // shouldShowBackButton().
        if (!title.isNullOrEmpty()) {
            if (toolbar == null) {
                activity?.setTitle(title)
            } else {
                toolbar?.title = title
                (activity as AppCompatActivity).setSupportActionBar(toolbar)

                if ((activity as AppCompatActivity).supportActionBar != null) {
                    (activity as AppCompatActivity).supportActionBar?.apply {
                        setDisplayHomeAsUpEnabled(shouldShowBackButton())
                    }
                    (activity as AppCompatActivity).supportActionBar?.apply {
                        // Sets the title again through the action bar after setSupportActionBar
                        // has installed the toolbar.
                        this.setTitle(this@FDFragment.title)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        FDLogger.d(LOG_TAG, "%s onPause", javaClass.simpleName)
    }

    override fun onStop() {
        super.onStop()
        FDLogger.d(LOG_TAG, "%s onStop", javaClass.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        FDLogger.d(LOG_TAG, "%s onDestroy", javaClass.simpleName)
    }


    companion object {

        /**
         * Tag passed to every FDLogger call in this class.
         */
        private val LOG_TAG = "FRAGMENT"
    }
}
