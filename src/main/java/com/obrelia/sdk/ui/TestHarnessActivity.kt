/*
 * Provides test support: an activity that shows a WidgetFragment built from its launching intent's
 * extras, a Koin setup with test overrides, stub event handling and widget providers,
 * configuration managers loaded from resource files, and a text dump of a view tree.
 * SDKActivity.onCreate reads DISABLE_ACTION_BAR, so setupTestKoin must run before the activity is
 * created for the flag to take effect. getViewHierarchy visits views depth-first and writes one
 * indented line per view.
 */
package com.obrelia.sdk.ui

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.obrelia.sdk.DISABLE_ACTION_BAR
import com.obrelia.sdk.di.KoinContext
import com.obrelia.sdk.di.androidModule
import com.obrelia.sdk.di.sdkModule
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.sdk.singleton.WidgetProvider
import com.obrelia.sdk.singleton.buildGson
import com.obrelia.sdk.singleton.loadResource
import com.obrelia.util.dagger.EventHandler
import com.obrelia.util.utils.FragmentUtils
import java.util.Locale
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.dsl.koinApplication
import org.koin.dsl.module

class TestHarnessActivity: SDKActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        replaceFragment(intent.extras)
    }

    fun replaceFragment(bundleExtras: Bundle?){
        // The fragment goes into the window's content frame, not a container from
        // R.layout.activity_sdk, and it is not added to the back stack.
        FragmentUtils.replaceFragment(this, WidgetFragment(), bundleExtras, android.R.id.content,
            addToBackStack = false, isAnimated = false)
    }

}

// Test support for instrumentation tests.
fun setupTestKoin(context: Context, widgetProvider: WidgetProvider) {
    // When this is true, SDKActivity skips making its toolbar the support action bar and sets no
    // navigation click handler on it.
    DISABLE_ACTION_BAR = true

    KoinContext.koinApplication = koinApplication {
        androidLogger(org.koin.core.logger.Level.DEBUG)
        // Android context.
        this.androidContext(context)
        // The inline module, listed last, supplies the accepting EventHandler and the caller's
        // WidgetProvider as singletons.
        this.modules(
            listOf(
                androidModule,
                sdkModule,
                module {
                    // Test overrides for the event handler and widget provider.
                    single<EventHandler> { createTestEventHandler() }
                    single<WidgetProvider> { widgetProvider }
                }
            )
        )
    }
}

// Test EventHandler that accepts every event.
fun createTestEventHandler(): EventHandler =
    object : EventHandler {
        override fun handleEvent(activity: AppCompatActivity, eventName: String, bundle: Bundle?): Boolean {
            // Returning true for every event name reports each event as handled, whatever the
            // activity or bundle.
            return true
        }
    }


// Creates a widget provider that returns a plain base widget.
fun createTestWidgetProvider(): WidgetProvider {
    return object : WidgetProvider {
        override fun getWidget(type: String, sdkActivity: SDKActivity): View {
            // Every type string gets a new BaseWidgetView bound to the given activity.
            return BaseWidgetView(sdkActivity)
        }
    }
}


// Loads the given configuration file with the default constant and resource files.
fun createTestConfigurationManager(context: Context, filename: String): ConfigurationManager {
    // The locale string is fixed to "en_US", so loaded text does not follow the device locale.
    val c = ConfigurationManager(Locale.US.toString(), buildGson());
    c.loadConfiguration(loadResource(context, filename));
    return c
}

// Variation with explicit constant and resource files.
fun createTestConfigurationManager(context: Context, filename: String, constantFile: String, resourceFile: String): ConfigurationManager {
    val c = ConfigurationManager(Locale.US.toString(), buildGson(), loadResource(context, constantFile), loadResource(context, resourceFile));
    c.loadConfiguration(loadResource(context, filename));
    return c
}


/***
 *  Walks the view hierarchy to return a text fingerprint of the Views in the screen, along with names that
 *  potentially match the local resources.
 */
fun getViewHierarchy(v: View): String {
    val desc = StringBuilder()
    // Starts at margin 0, so the root's line has no indent.
    getViewHierarchy(v, desc, 0)
    return desc.toString()
}

private fun getViewHierarchy(v: View, desc: StringBuilder, margin: Int) {

    desc.append(getViewMessage(v, margin))

    if (v is ViewGroup) {
        for (i in 0 until v.childCount) {
            val child = v.getChildAt(i)
            // Each level adds one to the margin: a grandchild of the root gets margin 2, which is
            // four spaces.
            getViewHierarchy(child, desc, margin + 1)
        }
    }
}

private fun getViewMessage(v: View, indention: Int): String {
    // CharArray(n) holds n NUL characters, and each becomes two spaces, so indention 3 gives six
    // spaces.
    val indent = String(CharArray(indention)).replace("\u0000", "  ")

    return try {
        val name: String = if (v.resources != null) {
            // Ids of zero or less, including View.NO_ID (-1), print "no_id" without a lookup.
            if (v.id > 0) v.resources.getResourceName(v.id) else "no_id"
        } else {
            "no_resources"
        }
        indent + "[" + v.javaClass.simpleName + "] " + name + "\n"
    } catch (ex: Resources.NotFoundException) {
        indent + "[" + v.javaClass.simpleName + "] name_not_found\n"
    }
}
