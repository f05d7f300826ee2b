/*
 * Launches an activity for a result after copying navigation maps from a bundled resource onto the
 * widgets of the shared main screen configuration. start builds the intent, runs
 * attachWidgetNavigationMap and then starts the activity with the stored request code, and
 * subclasses may override each step. setPreLaunchError stores a network error in a public field.
 */
package com.obrelia.cpsdk.external

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.obrelia.cpsdk.configurationManager
import com.obrelia.cpsdk.gson
import com.obrelia.sdk.singleton.loadResource
import com.obrelia.util.network.NetworkException

/**
 * Starts [activityClass] for a result, after attaching the widget navigation maps for this
 * workflow to the main screen configuration.
 */
abstract class Workflow(private val requestCode: Int, private val activityClass: Class<out AppCompatActivity>) {
    var workFlowPreLaunchError: NetworkException? = null

    /**
     * Start the [activityClass] activity as determined by this workflow
     */
    open fun start(appCompatActivity: AppCompatActivity) {
        val intent = Intent(appCompatActivity, activityClass)
        attachWidgetNavigationMap(appCompatActivity, intent)
        appCompatActivity.startActivityForResult(intent, requestCode)
    }

    open fun attachWidgetNavigationMap(aContext: Context, aIntent: Intent) {
        val config = configurationManager.mainScreenConfiguration
        // Parses the JSON resource as three nested maps: the workflow's runtime simple class name,
        // then the widget id, then a string-to-string navigation map.
        val navigationConfiguration = gson.fromJson(loadResource(aContext, "local_widget_navigation_map"), Map::class.java) as Map<String, Map<String, Map<String, String>>>
        navigationConfiguration.let {
            it[this.javaClass.simpleName]?.let { innerMap ->
                if (innerMap.isNotEmpty()) {
                    config?.widgets?.let { thisConfigWidgets ->
                        val widget = thisConfigWidgets.takeIf { it.isNotEmpty() } ?: return
                        widget.forEach {
                            // Overwrites every widget's navigationMap, which becomes null when the
                            // workflow's entry has no key for that widget id.
                            it.value.navigationMap = innerMap[it.key]
                        }
                    }
                }
            }
        }
    }

    open fun setPreLaunchError(networkException: NetworkException) {
        this.workFlowPreLaunchError = networkException
    }
}
