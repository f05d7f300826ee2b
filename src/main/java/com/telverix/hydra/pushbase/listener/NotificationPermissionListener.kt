/*
 * Receives one callback reporting whether notification permission was granted.
 */
package com.telverix.hydra.pushbase.listener

interface NotificationPermissionListener {

    /**
     * Permission result response
     */
    fun onPermissionResult(isGranted: Boolean)
}
