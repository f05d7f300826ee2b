package com.obrelia.sdk.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.obrelia.sdk.DISABLE_ACTION_BAR
import com.obrelia.sdk.R
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.util.utils.FDLogger
import kotlin.random.Random

open class SDKActivity : AppCompatActivity() {

    var listener: OnBackPressedListener? = null

    var oAuthListener: OnOAuthListener? = null

    var progressView: View? = null
    var progressDialog: MaterialDialog? = null

    /**
     * Resolved from the Koin root scope on first access, which happens in onCreate, so Koin must
     * already be started before this activity is created.
     */
    val configurationManager: ConfigurationManager by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ended as it was created (the app ends a screen whose SDK session was lost with its old process)
        if (isFinishing) return

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mRoot = inflater.inflate(R.layout.activity_sdk, null)
        setContentView(mRoot)

        val toolbar: Toolbar = findViewById(R.id.toolbar)

        val mainScreenConfig = configurationManager.mainScreenConfiguration
        // Branding colours are stored without the leading hash, so "1A2B3C" becomes "#1A2B3C".
        // Color.parseColor throws IllegalArgumentException on a malformed value, and that would
        // abort onCreate.
        mainScreenConfig?.let { config ->
            config.branding?.let { branding ->
                branding.clientBranding?.let { clientBranding ->
                    // Set toolbar background color
                    clientBranding.navigationBarBgColor?.let { color ->
                        toolbar.setBackgroundColor(Color.parseColor("#" + color))
                    }

                    // Set toolbar title color
                    clientBranding.navigationBarTextColor?.let { titleColor ->
                        toolbar.setTitleTextColor(Color.parseColor("#" + titleColor))
                    }
                    
                    // Set root background color
                    clientBranding.backgroundColor?.let { bgColor ->
                        mRoot.setBackgroundColor(Color.parseColor("#" + bgColor))
                    }
                }
            }
        }

        // The up button is wired only when the toolbar is installed as the support action bar.
        if (!DISABLE_ACTION_BAR) {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            toolbar.setNavigationOnClickListener { handleNavigation() }
        }

        // Ensure navigation icon is properly exposed to accessibility services
        toolbar.post {
            // Posted so it runs after the toolbar has created its child views. Any failure is
            // logged and never reaches onCreate.
            try {
                // Get the navigation button - this is the second child of the toolbar (index 1)
                val navButton = if (toolbar.childCount > 1) toolbar.getChildAt(1) else null

                // If we can't get it from the toolbar, try findViewById with the androidx id ref
                val navButtonView = navButton ?: toolbar.findViewById<View>(androidx.appcompat.R.id.up)

                // Set content description for the navigation icon to improve accessibility
                if (toolbar.navigationIcon != null) {
                    toolbar.navigationContentDescription = "Navigate up"
                }

                // Make sure the navigation button is registered for accessibility
                navButtonView?.apply {
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    contentDescription = "Navigate up"
                } ?: FDLogger.d("ToolbarA11y", "Navigation button not found")
            } catch (e: Exception) {
                FDLogger.e("ToolbarA11y", "Error setting a11y properties: ${e.message}")
            }
        }

        // Get progress view
        progressView = findViewById(R.id.progressViewFl)

        // Set view to be edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // position views properly, not behind status bar
        mRoot.fitsSystemWindows = false
        // Pads the root by the system bar insets and consumes them, so child views receive no
        // further insets.
        ViewCompat.setOnApplyWindowInsetsListener(mRoot) { v, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                statusBarInsets.left,
                statusBarInsets.top,
                statusBarInsets.right,
                statusBarInsets.bottom
            )
            WindowInsetsCompat.CONSUMED
        }

        // Handle window insets for Android 14+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            var statusBarHeight = 0
            // A view holds a single insets listener, so on API 34 and above this one takes the
            // place of the one set above.
            mRoot.setOnApplyWindowInsetsListener { view, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
                statusBarHeight = insets.top

                // Adjust toolbar padding to account for status bar
                toolbar.setPadding(
                    toolbar.paddingLeft,
                    statusBarHeight,
                    toolbar.paddingRight,
                    toolbar.paddingBottom
                )

                // Adjust toolbar height to account for status bar
                val actionBarHeight = 56
                // Grows the toolbar by the status bar height. For example, 66 px at density 2.75
                // gives 56 + 24 = 80 dp, which is 220 px.
                val baseToolbarHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (actionBarHeight + (statusBarHeight / resources.displayMetrics.density)),
                    resources.displayMetrics
                ).toInt()

                val params = toolbar.layoutParams
                params.height = baseToolbarHeight

                toolbar.requestLayout()
                // Returned unconsumed, unlike the listener above.
                windowInsets
            }
        } else {
            // For older Android versions (below 34), reset the toolbar padding
            toolbar.setPadding(0, 0, 0, 0)

            // Use the standard action bar height for the toolbar
            val typedValue = TypedValue()
            theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
            val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                resources.displayMetrics
            )

            val params = toolbar.layoutParams
            params.height = actionBarHeight

            toolbar.requestLayout()
        }

        // Set status bar color and appearance
        val primaryColor = obtainStyledAttributes(
            intArrayOf(android.R.attr.colorPrimary)
        ).let { a -> a.getColor(0, Color.parseColor("#000000")).also { a.recycle() } }

        // Set status bar color
        window.statusBarColor = primaryColor

        // Use a more compatible approach for both light and dark mode
        val isLightStatusBar = false // Set to true for dark icons (light mode), false for light icons (dark mode)
        // False requests light status bar icons, which suit the dark primary colour behind them.
        WindowInsetsControllerCompat(window, mRoot).setAppearanceLightStatusBars(isLightStatusBar)

    }

    /**
     * The OAuth redirect arrives as a new intent. The listener fires at most once and is cleared
     * even when the intent carries no data.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val action = intent?.action
        val data = intent?.data

        FDLogger.d("TEMP_DEBUG","action = $action")
        FDLogger.d("TEMP_DEBUG","data received = ${data != null}")

        if (data != null) {
            oAuthListener?.onOAuthCompleted(data.toString())
        }
        oAuthListener = null
    }

    override fun onSupportNavigateUp(): Boolean {
        return this.handleNavigation()
    }

    /**
     * Hands the bundle back to the caller as an OK result and closes the SDK screen.
     */
    fun finishWithBundle(bundle: Bundle){
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(RESULT_OK,intent)
        finish()
    }

    /**
     * navigateUp returns false at the start destination, which closes the activity. This always
     * reports the event as handled.
     */
    fun handleNavigation(): Boolean{
        val navController = this.findNavController(R.id.nav_host_fragment)
        if(!navController.navigateUp()){
            this.finish()
        }
        if(navController.currentDestination == null){
            this.finish()
        }
        return true
    }

    /**
     * The listener is notified before navigation. Super is not called, so handleNavigation alone
     * decides whether the activity finishes.
     */
    override fun onBackPressed() {
        listener?.onBackPressed()
        handleNavigation()
    }

    interface OnBackPressedListener {
        fun onBackPressed()
    }

    interface OnOAuthListener {
        fun onOAuthCompleted(url: String)
    }


    fun setOnBackPressedListener(listener: OnBackPressedListener?) {
        this.listener = listener
    }

    fun setOnOAuthListener(oAuthListener: OnOAuthListener?) {
        this.oAuthListener = oAuthListener
    }

    /**
     * Dismisses the progress indicator
     */
    fun dismissProgress() {
        progressView?.visibility = View.GONE
    }

    /**
     * Shows the progress indicator
     */
    fun showProgress() {
        val fadingTextView = findViewById<FadingTextView>(R.id.progressFtv)
                    fadingTextView.resetPosition() // Reset state first
                    fadingTextView.forceRefresh()  // Then refresh

        progressView?.visibility = View.VISIBLE
    }

    /**
     * Override setTitle to fall back to the app name for an empty title
     * and to mark the toolbar as an accessibility heading
     */
    override fun setTitle(title: CharSequence?) {
        Random.nextInt(0,100)
        // A null or empty title falls back to the app name.
        val finalTitle = when {
            title != null && title.length > 0 -> title
            else -> null
        }
        
        super.setTitle(finalTitle?.toString() ?: getString(R.string.app_name))
        
        // Mark the toolbar as an accessibility heading
        findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            ViewCompat.setAccessibilityHeading(toolbar, true)
        }
    }
}
