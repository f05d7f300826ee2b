/*
 * Hosts the inbox screen. attachBaseContext runs before onCreate and picks a locale. It takes the
 * SDK notification-center locale, or else the base context's first locale, or else the JVM
 * default. It wraps the base context so resources resolve in that locale and stores the choice in
 * activityLocale. onCreate then forces light mode and mirrors the window for right-to-left locales
 * using that stored value. Finally it inflates the layout and places an InboxFragment in its
 * frame.
 */
package com.telverix.hydra.inbox.ui.view

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inbox.ui.R
import com.telverix.hydra.inbox.ui.utils.NotificationCenterLayoutDirectionManager
import java.util.Locale

open class InboxActivity : AppCompatActivity() {

    /**
     * Written in attachBaseContext and read in onCreate. If it is still null, onCreate uses
     * Locale.getDefault().
     */
    private var activityLocale: Locale? = null
    private val layoutDirectionManager = NotificationCenterLayoutDirectionManager()

    override fun attachBaseContext(newBase: Context) {
        // Get locale from SDK configuration
        val configLocale = HydraAPI.defaultConfig?.notificationCenterConfig?.locale
        
        // Create configuration with the correct locale
        val config = Configuration(newBase.resources.configuration)
        
        // Only fall back to default if no explicit locale is configured
        val targetLocale = configLocale ?: run {
            // Fall back to the base context's locale, then to the default locale
            if (!config.locales.isEmpty) {
                // Example: with no configured locale and device locales [ar_EG, en_US], ar_EG is
                // chosen.
                config.locales[0]
            } else {
                Locale.getDefault()
            }
        }
        
        // Store the locale for later use in onCreate
        activityLocale = targetLocale
        
        Logger.v("InboxActivity.attachBaseContext() - Config locale: ${configLocale?.language}_${configLocale?.country}")
        Logger.v("InboxActivity.attachBaseContext() - Using locale: ${targetLocale.language}_${targetLocale.country}, DisplayName: ${targetLocale.displayName}")
        Logger.v("InboxActivity.attachBaseContext() - Locale.getDefault(): ${Locale.getDefault().language}_${Locale.getDefault().country}")
        
        // Puts targetLocale first in the copied configuration. The original newBase configuration
        // is left untouched.
        config.setLocale(targetLocale)
        
        // Create context with updated configuration
        val context = newBase.createConfigurationContext(config)
        // Passing the wrapped context makes strings and layouts loaded by this activity use
        // targetLocale.
        super.attachBaseContext(context)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Force light mode
        AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        )

        // Set layout direction based on the configured locale
        val locale = activityLocale ?: Locale.getDefault()
        Logger.v("InboxActivity.onCreate() - Using locale: ${locale.language}_${locale.country}, DisplayName: ${locale.displayName}")
        
        // For example, an Arabic or Hebrew locale should yield LAYOUT_DIRECTION_RTL here, and
        // English yields LTR.
        val layoutDir = layoutDirectionManager.getLayoutDirectionForLocale(locale)
        val directionName = if (layoutDir == View.LAYOUT_DIRECTION_RTL) "RTL" else "LTR"
        Logger.v("InboxActivity.onCreate() - Setting layout direction: $directionName ($layoutDir)")
        
        // Set on the decor view so that child views whose direction is inherited follow the chosen
        // locale rather than the device setting.
        window.decorView.layoutDirection = layoutDir
        Logger.v("InboxActivity.onCreate() - window.decorView.layoutDirection set to: ${window.decorView.layoutDirection}")

        setContentView(R.layout.hydra_inbox_activity)
        // Called after setContentView because the fragment's container view must exist before the
        // transaction runs.
        attachFragment()
    }

    private fun attachFragment() {
        try {
            val fragment = InboxFragment()

            // replace removes any fragment already in the container, including one restored after
            // recreation, so the frame holds only this new InboxFragment.
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.hydraInboxFragmentFrameLayout, fragment, "inboxFragment")
                    .commit()
        } catch (e: Exception) {
            Logger.v("loadInboxMessageFragment(): ")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed()
        return true
    }
}
