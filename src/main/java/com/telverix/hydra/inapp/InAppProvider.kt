/*
 * Lazily builds and caches the in-app collaborators as process-wide singletons and wires them
 * together. One DB manager wraps the Room database and is shared by both the local repository and
 * the rule engine. The controller is assembled once from the repository, view builder, rule
 * engine, tracking manager and app-open handler. The app-open handler and tracking manager read
 * the network and analytics managers from the default HydraAPI instance, which may be null.
 */
package com.telverix.hydra.inapp

import android.content.Context

import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.inapp.analytics.InAppTrackingManager
import com.telverix.hydra.inapp.database.InAppDbManager
import com.telverix.hydra.inapp.database.db.InAppRoomDB
import com.telverix.hydra.inapp.repository.LocalRepository
import com.telverix.hydra.inapp.view.ViewBuilder

import kotlinx.coroutines.Dispatchers

internal object InAppProvider {

    /**
     * Each cached field stays null until its getter first runs; after that the same object is
     * handed out.
     */
    private var localRepository: LocalRepository? = null
    private var ruleEngine: InAppRuleEngine? = null
    private var inAppController: InAppController? = null
    private var trackingManager:InAppTrackingManager?=null
    private var dbManager: InAppDbManager? = null
    private var appOpenHandler: AppOpenHandler? = null
    private var viewBuilder: ViewBuilder? = null


    fun getLocalRepository(context: Context): LocalRepository {
        if (localRepository == null) {
            localRepository = LocalRepository(getDBManager(context))
        }
        return localRepository!!
    }

    fun getRuleEngine(context: Context): InAppRuleEngine {
        if (ruleEngine == null) {
            ruleEngine = InAppRuleEngine(getDBManager(context))
        }

        return ruleEngine!!
    }
    fun getDBManager(context: Context): InAppDbManager{
        if (dbManager == null) {
            // The context of the first call decides which database is opened; contexts passed on
            // later calls are not used for this.
            dbManager= InAppDbManager(InAppRoomDB.getDatabase(context))
        }
        return dbManager!!
    }

    fun getAppOpenHandler(context: Context): AppOpenHandler{
        val instance = HydraAPI.getDefaultInstance(context)
        // Unlike the cached getters, this builds a new handler on every call and overwrites the
        // field; with no default instance the network manager passed in is null.
        appOpenHandler= AppOpenHandler(context, instance?.coreState?.networkManager,getLocalRepository(context))

        return appOpenHandler!!
    }
    fun getViewBuilder() : ViewBuilder{
        if(viewBuilder==null){
            viewBuilder= ViewBuilder(Dispatchers.Main)
        }
        return viewBuilder!!
    }
    fun getTrackingManager(context: Context) : InAppTrackingManager{
        val instance = HydraAPI.getDefaultInstance(context)

        val analyticsManager = instance?.coreState?.analyticManager
        // Rebuilt on each call, so it always holds the analytics manager of the current default
        // instance, possibly null.
        trackingManager= InAppTrackingManager(analyticsManager)
        return trackingManager!!
    }

    fun getInAppController(context: Context): InAppController {
        if (inAppController == null) {
            // Only the first call builds the controller, so the handler and tracking manager it
            // holds are those created at that moment.
            inAppController = InAppController(
                getLocalRepository(context),
                getViewBuilder(),
                getRuleEngine(context),
                getTrackingManager(context),
                getAppOpenHandler(context)
            )
        }

        return inAppController!!
    }
}
