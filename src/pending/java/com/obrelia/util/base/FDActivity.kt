package com.obrelia.util.base

import android.app.NotificationManager
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.obrelia.util.dagger.EventHandler
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.widget.GenericViewContextInterface
import icepick.Icepick
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject

/**
 * Base activity. onCreate sets the layout, then injected objects, views and toolbar, in that
 * order, before any state setup.
 */
abstract class FDActivity : AppCompatActivity(), GenericViewContextInterface {
    @Inject
    lateinit var notificationManager: NotificationManager
    @Inject
    lateinit var connectivityManager: ConnectivityManager
    @Inject
    lateinit var telephonyManager: TelephonyManager
    @Inject
    lateinit var inputMethodManager: InputMethodManager
    @Inject
    lateinit var wifiManager: WifiManager
    @Inject
    lateinit var sharedPreferences: SharedPreferences
    @Inject
    lateinit var eventHandler : EventHandler;

    protected var sessionTimeoutTimer: Timer? = null

    open fun isSessionExpired(): Boolean {
        return false;
    }

    override fun isViewContextDying() = isFinishing || isDestroyed

    /**
     * Handle behavior when session has expired (handles session timer)
     */
    protected open fun handleSessionExpired() { }

    protected abstract fun getLayoutId(): Int
    protected open fun hasToolbar(): Boolean { return true }
    protected open fun hasTransparentStatusBar(): Boolean { return false }
    protected open fun showBackButton(): Boolean { return true }
    protected open fun bindViews() {}
    protected open fun setupToolbar() {}

    /**
     * Handles setting up of the initial state of the activity
     */
    protected open fun onFirstTimeCreate() {}
    protected open fun bindSingletons() {}

    /**
     * If the bundle passed in to the onCreate method is not null and Icepick has restored any @InstanceState annotated
     * values you can use this method to get those values from the bundle
     *
     * If subclasses of FDActivity wish to extend the behavior of this method make sure to call super.onSubsequentCreate(bundle)
     * BEFORE running any custom logic or else there may be issues
     *
     * @param savedInstanceState The bundle sent down from OS (use this to restore non-Icepick data)
     */
    protected open fun onSubsequentCreate(savedInstanceState: Bundle) {
        FDLogger.d("ACTIVITY", "savedInstanceState is %s", savedInstanceState.toString())
        Icepick.restoreInstanceState(this, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FDLogger.d("ACTIVITY", "%s onCreate", this.javaClass.simpleName)

        // Set layout
        setContentView(getLayoutId())

        // Initialize injected variables
        bindSingletons()

        // Bind views
        bindViews()

        // Setup Toolbar
        setupToolbar()

        // A null bundle means a fresh start. Otherwise saved state is restored through Icepick.
        if (savedInstanceState == null) {
            onFirstTimeCreate()
        } else {
            onSubsequentCreate(savedInstanceState)
        }
    }

    protected open fun shouldCheckSession(): Boolean {
        return false
    }

    /**
     * The TimerTask runs on a background thread, first after 5000 ms and then every 5000 ms. This
     * means isSessionExpired overrides are called off the main thread.
     */
    private fun startTimer() {
        sessionTimeoutTimer = Timer().also {
            it.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    checkForSessionExpired()
                }
            }, 5000, 5000)
        }

    }

    /**
     * The field is nulled so repeated calls do nothing and startTimer always creates a fresh
     * Timer.
     */
    private fun cancelTimer() {
        sessionTimeoutTimer?.cancel()
        sessionTimeoutTimer?.purge()
        sessionTimeoutTimer = null
    }

    /**
     * Cancelling first keeps at most one timer running.
     */
    fun restartTimer() {
        cancelTimer()
        startTimer()
    }

    private fun checkForSessionExpired() {
        if (isSessionExpired()) {
            // Expiry handling is posted to the main looper so UI work in handleSessionExpired runs
            // on the main thread. The timer is cancelled first, so expiry is handled at most once
            // per timer.
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    cancelTimer()
                    handleSessionExpired()
                }
            })
        }
    }

    /**
     * Icepick writes into the bundle after the framework has saved its own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Icepick.saveInstanceState(this, outState)
    }

    override fun setTitle(title: CharSequence) {
        supportActionBar?.title = title
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu taps are ignored while the activity is finishing or destroyed.
        if (isViewContextDying()) return false

        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        FDLogger.d("ACTIVITY", "%s onStart", this.javaClass.simpleName)
    }

    override fun onStop() {
        super.onStop()

        FDLogger.d("ACTIVITY", "%s onStop", this.javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()

        FDLogger.d("ACTIVITY", "%s onPause", this.javaClass.simpleName)
        // session timeout timer
        if (shouldCheckSession()) {
            cancelTimer()
        }
    }

    override fun onResume() {
        super.onResume()

        FDLogger.d("ACTIVITY", "%s onResume", this.javaClass.simpleName)
        // session timeout timer
        if (shouldCheckSession()) {
            // The immediate check catches an expiry that happened while paused, without waiting
            // the first 5 seconds.
            startTimer()
            checkForSessionExpired()
        }
    }

}
