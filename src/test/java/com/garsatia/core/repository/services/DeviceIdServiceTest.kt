/*
 * Binds DeviceIdService through an anonymous Binder that forwards every transaction to the
 * service's own binder, so each call is marshalled through Parcels and the Proxy side of the AIDL
 * interface, as it would be for another app. The test creates an SDK instance, reads the id back
 * through the service, then sends two updates. The one with an empty provider leaves the id
 * unchanged; the one naming a provider replaces it, and the replacement survives re-creating the
 * SDK. Each test installs the keystore before starting the server, and tears down the SDK before
 * stopping the server.
 */
package com.garsatia.core.repository.services

import android.content.Intent
import android.os.Binder
import android.os.Parcel
import androidkeystore.AndroidKeyStoreStandIn
import com.garsatia.core.DeviceIdResponse
import com.garsatia.core.DeviceIdUpdate
import com.garsatia.core.GarsatiaSDK
import com.garsatia.server.GarsatiaServer
import ipc.IDeviceIdCallback
import ipc.IDeviceIdService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** DeviceIdService bound as another app binds it, through the Proxy side of its Binder. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdServiceTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    private lateinit var server: GarsatiaServer

    @Before
    fun setUp() {
        // Installed before the server starts and before any SDK instance is created in the test.
        AndroidKeyStoreStandIn.install()
        server = GarsatiaServer.start()
    }

    @After
    fun tearDown() {
        // SDK state is cleared after each test, so the next createInstance starts fresh; the
        // server is stopped only after that.
        GarsatiaSDK.cleanup()
        server.stop()
    }

    private fun bind(): IDeviceIdService {
        val intent = Intent("com.garsatia.core.SERVICE_DEVICE_ACTION")
        // create() runs the service's onCreate before onBind is called on the same instance; the
        // !! fails the test if onBind returns null.
        val binder = Robolectric.buildService(DeviceIdService::class.java, intent).create().get().onBind(intent)!!
        // A Binder with no local interface, as another process sees it, so asInterface gives the Proxy.
        val remote = object : Binder() {
            // Passes code, data, reply and flags on unchanged, so the service's Stub unmarshals
            // exactly what the Proxy wrote.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = binder.transact(code, data, reply, flags)
        }
        // asInterface hands back the local Stub only when queryLocalInterface finds one; this
        // Binder has none, so callers get the Proxy.
        return IDeviceIdService.Stub.asInterface(remote)
    }

    private fun IDeviceIdService.deviceId(): String? {
        // Read as soon as requestDeviceId returns, so the test relies on the callback running
        // within that call; if it never runs, "not called" comes back instead of an id.
        var result: String? = "not called"
        requestDeviceId(object : IDeviceIdCallback.Stub() {
            override fun onDeviceId(response: DeviceIdResponse) { result = response.deviceId }
            override fun onError(code: Int, message: String?, packageName: String?) { result = "error $code" }
        })
        return result
    }

    private fun update(id: String, provider: String, createdAt: Long) =
        DeviceIdUpdate().apply { deviceId = id; deviceIdProvider = provider; this.createdAt = createdAt }

    @Test
    fun sharesTheSdkDeviceIdAndKeepsAValidUpdate() {
        val app = RuntimeEnvironment.getApplication()
        // The SDK instance is created before binding, so the service has an id to answer with.
        val sdkId = GarsatiaSDK.createInstance(app, "key-1")!!.deviceId
        val service = bind()
        assertEquals(sdkId, service.deviceId())

        // An update with an empty provider: the service keeps the SDK's id.
        service.updateDeviceId(update("other-app-id", "", 1700000000000L))
        assertEquals(sdkId, service.deviceId())
        assertNotEquals("other-app-id", sdkId)

        service.updateDeviceId(update("other-app-id", "com.other.app", 1700000000000L))
        assertEquals("other-app-id", service.deviceId())
        GarsatiaSDK.cleanup()
        // A fresh instance after cleanup reads the updated id, which shows the accepted update was
        // stored rather than only held in memory.
        assertEquals("other-app-id", GarsatiaSDK.createInstance(app, "key-1")!!.deviceId)
    }
}
