/*
 * Declares what an analytics manager must do to push user lifecycle events (signup, signin,
 * update, automatic update, sign-out), custom events and DLR events. Every member is abstract, so
 * subclasses supply all behaviour, and the class itself holds no state or call order.
 */
package com.telverix.hydra.android.sdk.analytics

import com.telverix.hydra.android.sdk.UserUpdateType

abstract class BaseAnalyticsManager {
    /**
     * Push user signup event
     */
    abstract fun pushUserSignup(
        cuid: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        customData: Map<String, Any>?
    )

    /**
     * Push user signin event
     */
    abstract fun pushUserSignin(
        cuid: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        customData: Map<String, Any>?
    )

    /**
     * Push user update event
     */
    abstract fun pushUserUpdate(
        cuid: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        customData: Map<String, Any>?,
        subscriptions: List<Any>?,
        updateType: UserUpdateType?
    )
    /**
     * Unlike pushUserUpdate, this takes no cuid or profile fields. pushOpted defaults to null when
     * omitted, but callers must always give updateType.
     */
    abstract fun pushUserAutoUpdate(pushOpted: Boolean? = null, updateType: UserUpdateType)

    /**
     * Push user sign out event
     */
    abstract fun pushUserSignOut(cuid: String)

    /**
     * Push custom event
     */
    abstract fun pushEvent(
        eventName: String,
        attributes: Map<String, Any>?
    )

    /**
     * Push DLR events
     */
    abstract fun pushDLREvent(
        eventName: String,
        attributes: Map<String, Any>?
    )
}
