/*
 * Robolectric tests of GarsatiaSDK's tracking calls against a local GarsatiaServer. Before each
 * test, AndroidKeyStoreStandIn is installed and the server is started; after each test,
 * GarsatiaSDK.cleanup runs and the server is stopped. Track calls report through a
 * GarsatiaRequestCallback, which the test awaits on a latch, and then the test reads the clicks
 * the server received. When a send fails, work tagged GarsatiaSendInformation is enqueued with the
 * payload as input. The tests read that work's spec and run GarsatiaWorker by hand to check the
 * resend.
 */
package com.garsatia.core

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import androidkeystore.AndroidKeyStoreStandIn
import com.garsatia.core.callback.GarsatiaRequestCallback
import com.garsatia.core.callback.PasteListener
import com.garsatia.core.model.GarsatiaError
import com.garsatia.core.repository.GarsatiaWorker
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import com.garsatia.server.GarsatiaServer
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** GarsatiaSDK's clickstream against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class GarsatiaSDKTest {
    private lateinit var server: GarsatiaServer
    /**
     * A getter, so the application is fetched on each access rather than held.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        server = GarsatiaServer.start()
    }

    @After
    fun tearDown() {
        GarsatiaSDK.cleanup()
        server.stop()
    }

    /**
     * A latch of 1 lets the test wait for either callback; after success, error stays null.
     */
    private class Result : GarsatiaRequestCallback {
        val done = CountDownLatch(1)
        var error: GarsatiaError? = null
        override fun success() = done.countDown()
        override fun failure(error: GarsatiaError) {
            this.error = error
            done.countDown()
        }
        /**
         * Fails the test if neither callback arrives within 20 seconds, and otherwise returns
         * itself so calls can chain.
         */
        fun await(): Result = apply { assertTrue(done.await(20, TimeUnit.SECONDS)) }
    }

    /**
     * The event name is found under eventData.eventName in each click.
     */
    private fun eventName(click: JsonObject) = click.getAsJsonObject("eventData").get("eventName").asString

    /** The resend work enqueued so far, with its spec; WorkManager outlives a test here, so earlier tests' work is among it. */
    private fun resends() = WorkManager.getInstance(app).getWorkInfosByTag("GarsatiaSendInformation").get().map { info ->
        info to Executors.newSingleThreadExecutor().submit<WorkSpec> {
            // Each WorkInfo is paired with its WorkSpec, read from WorkManager's database on a
            // single-thread executor. The test waits for that read with get, so input data and
            // constraints can be checked.
            WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(info.id.toString())
        }.get()
    }

    @Test
    fun trackCallsSendClickstreamWithCustomerAndProperties() {
        val sdk = GarsatiaSDK.createInstance(app, "key-1")!!
        // Each call is awaited before the next, so both clicks have reached the server before the
        // asserts.
        Result().also { sdk.trackLogIn("cust-1", "Login", callback = it) }.await()
        Result().also { sdk.trackAddToCart("Basket", "socks", 2, it) }.await()

        // The server's order is not relied on: sorting by "is not LOGIN" puts the LOGIN click
        // first, because false sorts before true.
        val (login, cart) = server.clicks().sortedBy { eventName(it) != "LOGIN" }
        assertEquals("LOGIN", eventName(login))
        assertEquals("cust-1", login.get("customerId").asString)
        assertEquals("ADD_TO_CART", eventName(cart))
        // The quantity 2 arrives as a number under eventData.properties.
        assertEquals(2, cart.getAsJsonObject("eventData").getAsJsonObject("properties").get("quantity").asInt)
        // The page name passed first arrives as eventMeta.pageTitle.
        assertEquals("Basket", cart.getAsJsonObject("eventMeta").get("pageTitle").asString)
    }

    @Test
    fun pasteListenerTracksAPasteOfTheClipboardText() {
        GarsatiaSDK.createInstance(app, "key-1")
        // The clipboard is set to the same text the listener will see inserted, so the change
        // counts as a paste of the clipboard.
        val pasted = "4111 1111 1111 1111"
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("card", pasted))
        var told = false
        val listener = PasteListener("Checkout") { told = true }

        // These two TextWatcher calls describe inserting pasted.length characters at position 0 of
        // empty text.
        listener.beforeTextChanged("", 0, 0, pasted.length)
        listener.onTextChanged(pasted, 0, 0, pasted.length)

        val deadline = System.currentTimeMillis() + 20_000
        // The paste has no callback to await, so the test polls the server for up to 20 seconds.
        while (server.clicks().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val click = server.clicks().single()
        assertTrue(told)
        assertEquals("paste", click.get("eventType").asString)
        val properties = click.getAsJsonObject("eventData").getAsJsonObject("properties")
        // The card number arrives with every digit turned to 0 and the spaces kept, and panCleaned
        // arrives as the string "true".
        assertEquals("0000 0000 0000 0000", properties.get("pastedValue").asString)
        assertEquals("true", properties.get("panCleaned").asString)
    }

    @Test
    fun deletingSeveralCharactersInTheMiddleIsNoPaste() {
        var told = false
        val listener = PasteListener("Checkout") { told = true }

        // Removes two characters ("34" at index 2) from "123456" and adds none; that is a
        // deletion, so the listener is not told.
        listener.beforeTextChanged("123456", 2, 2, 0)
        listener.onTextChanged("1256", 2, 2, 0)

        assertFalse(told)
    }

    @Test
    fun pasteOfOtherTextThanTheClipboardFailsWithoutSending() {
        val sdk = GarsatiaSDK.createInstance(app, "key-1")!!
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("x", "something else"))
        val result = Result()

        // The text "typed text" differs from the clipboard's "something else", so trackPaste fails
        // through the callback.
        sdk.trackPaste("Checkout", "typed text", result)

        assertEquals("Track paste negative", result.await().error?.message)
        // The refused paste sends nothing to the server.
        assertTrue(server.clicks().isEmpty())
    }

    @Test
    fun badApiKeyIsRefusedAndTheCallbackHearsIt() {
        // A blank key still creates an instance; the refusal comes only when a request is made.
        val sdk = GarsatiaSDK.createInstance(app, " ")!!
        val result = Result().also { sdk.trackPage("Home", callback = it) }.await()

        assertEquals("Invalid API key", result.error?.message)
        assertTrue(server.clicks().isEmpty())
    }

    @Test
    fun unreachableServerFailsTheCallbackAndTheRetryWorkerSendsLater() {
        // The server is stopped before the SDK is created, so the search send fails.
        server.stop()
        val sdk = GarsatiaSDK.createInstance(app, "key-1")!!
        val result = Result().also { sdk.trackSearch("Shop", "boots", it) }.await()
        assertTrue(result.error != null)

        // pick this test's request among those of earlier ones
        val (work, spec) = resends().single { it.second.input.getString("Payload").orEmpty().contains("\"SEARCH\"") }
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The resend is constrained to run only when a network is connected.
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)

        // the network is back: WorkManager runs the worker with the request's input
        server = GarsatiaServer.start()
        // Builds WorkerParameters by hand from the enqueued work's id, input and tags, with run
        // attempt 1. The two trailing lambdas throw if the worker tries to report progress or move
        // to the foreground.
        val params = WorkerParameters(
            work.id, spec.input, work.tags, WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(),
            WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> throw UnsupportedOperationException() }, { _, _, _ -> throw UnsupportedOperationException() }
        )
        // runBlocking is needed because doWork suspends.
        val outcome = runBlocking { GarsatiaWorker(app, params).doWork() }

        // Success means the worker delivered the stored payload to the restarted server.
        assertEquals(ListenableWorker.Result.success(), outcome)
        val resent = server.clicks().single()
        assertEquals("SEARCH", eventName(resent))
        assertEquals("boots", resent.getAsJsonObject("eventData").getAsJsonObject("properties").get("searchValue").asString)
    }

    @Test
    fun eachSendThatFailsIsRetriedWithItsOwnEvent() {
        server.stop()
        // A busy server that answers 503 only once both sends are in, so the second is prepared before the first fails.
        val both = CountDownLatch(2)
        // Listens on GarsatiaServer.PORT, so the SDK's requests reach this server while the real
        // one is stopped.
        val busy = HttpServer.create(InetSocketAddress("127.0.0.1", GarsatiaServer.PORT), 0).apply {
            // Two threads are needed so that both handlers can wait on the latch at the same time.
            executor = Executors.newFixedThreadPool(2)
            createContext("/") { exchange ->
                both.countDown()
                both.await(20, TimeUnit.SECONDS)
                val body = """{"status":503,"message":"busy"}""".toByteArray()
                exchange.sendResponseHeaders(503, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val sdk = GarsatiaSDK.createInstance(app, "key-1")!!
        // Both sends start before either callback is awaited, which lets the busy server hold both
        // requests.
        listOf("clogs", "sandals").map { value -> Result().also { sdk.trackSelectOption("Shop", "style", value, it) } }.forEach { it.await() }

        // The callback hears of the failure before the resend is enqueued.
        fun resent() = resends().map { it.second.input.getString("Payload").orEmpty() }
            .filter { it.contains("\"clogs\"") || it.contains("\"sandals\"") }
        val end = System.currentTimeMillis() + 20_000
        // Polls for up to 20 seconds, because each resend is enqueued after its callback has
        // fired.
        while (resent().size < 2 && System.currentTimeMillis() < end) Thread.sleep(50)
        // The busy server frees the port before a GarsatiaServer starts on it again.
        busy.stop(0)
        server = GarsatiaServer.start()
        // Each option value must appear in exactly one resend: a count of 2 would mean one event
        // was enqueued twice, and 0 would mean an event was lost.
        assertEquals(listOf(1, 1), listOf("clogs", "sandals").map { value -> resent().count { it.contains("\"$value\"") } })
    }
}
