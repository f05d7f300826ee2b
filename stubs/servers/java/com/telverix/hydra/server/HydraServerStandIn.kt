package com.telverix.hydra.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for Hydra's server (the real one can't be had here): HTTPS on 127.0.0.1:8732 with its own
 * test certificate, whose key pin is the default in the SDK's Constants. It registers clients and
 * issues OAuth tokens over the AES-GCM payload encryption the SDK uses (with the key the app
 * shares with it, handed in through [start]), takes event batches (delivery reports are DLR
 * events), remote logs, answers campaign triggers and pull-notification syncs, and keeps all it
 * receives. Tests and the host stand-in read what it kept and feed it triggers and pushes.
 */
object HydraServerStandIn {
    const val PORT = 8732
    const val BASE_URL = "https://127.0.0.1:$PORT/"
    private const val STORE_PASSWORD = "hydrastub"

    /** PKCS12 keystore of the stand-in's RSA key and self-signed certificate for 127.0.0.1. */
    private const val KEYSTORE = "MIIKEgIBAzCCCbwGCSqGSIb3DQEHAaCCCa0EggmpMIIJpTCCBawGCSqGSIb3DQEHAaCCBZ0EggWZMIIFlTCCBZEGCyqGSIb3DQEMCgECoIIFQDCCBTwwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFLoSsyBbXD+3tVJhv6y2nNHb9tfWAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQTdYUP1Ah9rc/LfML9Knk5QSCBNCboN9dPRVMZhQRjX5bRKFQ3RfiLiKvWiznnBqi7qq6ZyyMzoF6Ni0I7j6SNjwffnH+nftRDIOfD+dOU9A+6QQ9Ah1WdF+DZuvVhD38tQP6MSWiEhBwKiQNVMcwA9vwgsFO9WXxEGFCpAVhYUSjHNBO2NU/BFteOzMAcWsGM/Eo1ymUkzW7HG2cq5/VR6vcumQr6tuctxW7XcTrvznSjFJTGU6GFWr+D2mchbciKsZgo0UBtRRZGuSQEmFCVS79+xm5m1k/GEC3w3aAjqMEhCOQSxO5CNKVhR2Zwi3Obe1Ihc5bvfNtAB13ul+Gp3PrBsak+gHhf2wTA9uu0ls8Bgmidxio4ILXPCKWofdxBhoYXFu8mmZPkjiF5ukR1Xz9LCZYk0n1XVN2z+8ndcfUY8sJ6BJxuGgomzoSL6GrhehwqqROo4scHbnnhZI+Aels1gH6CeHY7TJkS8XXLgWluFNZc93EmiY3vRMiUIInMjGVjpVHJVzT6WUfP3qocZ5AWSiRGqmVur7kNDrQW/5EPZL2phbBNACebJBQ3pfXRDQ+2ZgI8XiVf5NSl5Um3Ly2N4m5gVaWnbwRwvePv/GgqeXSwNa4PDq2Yy5YA9RlI2z2yFVlCll44dtJ33GG4BSJ3Ks12erDDeI0NDSyM5XwVgxSNwN9TmdkF1xFitQXpjqXIr5BDUauxgnf5/6Tk7tlbTo6THS8x4WIUFXeegyFbF+fH7UDq7kccylc/XOTA25i2EqqM5XE7lGeZbqhG+8SyvLw8syaqHzOVpKX+v5ceJE0AlEI0Z6ZICHarqBQB10B87z76OIQgxykaGiZsth0CeYktaSsiz2AixIPgNA35HjKGFypIEG3+4wHKU63Yp+4arsGUhoMY8Ykyo2Vu1EFHSX18p53vOYUnk41h89pDO48F4xeYGls7uOHINDsr2PWTYHWTU94fdvMtWIQsZIENEPhABlE0+ZP/FBO14xTlmXfHrLfKsvQ76JHDVa/5nA9su2YXx05z8Z3QBnH9pvCRNGPwwihj5YIYK4jIU52DqJmZv5qHaz3mVnnCpFewX2oaf7OI1JWmtYmQwMX7o/Bzkct2qkHiTayadEgoJepbVayqTxrhqvn9yIAbeybJiQfv+p5tSN0yxxppJw7aOhz/zmp1c/SM3K6Xc4b8zspZR5L6iaXbFwP15rbnxGn1Fgfe54y+yZ2od3rLqTUMp+7TwDPzSax+wjHGaziRClCe9zwCpad9tMy7qhhtJ62uGJp8qHx2CAN6kA4FVOWkoLue3OBB6pMDn2B8zrqpCBAISahRsNRYsMzcq4cqVo/e90cfW2NZ1XvjmUkMPuhZKZpWAUN8i4FY+kry/ruWA4UAGCsQsf9QaJ/foScB9ogMmYtYzaotNNRPG4M8XpFDERDQ9wpLAZIGVQCrM6+hBW5FxOf6Uf1q4T5Oi2cdJrAnuAC0B5UfcEV0AgYzY+g8qI8wiDRw7YS/vJBmD3tJvOBbSGdmCNLyU4YscxRwzQepn0iXVr4IfohyrM/DbxxbupymxDaFvPk9Ey69tRkzrkxkg+uBgXoLJEHcoEO171/dfSk3/TDMDF/aDbaWbt6BfiB6zzUoaLlQaFVQxLVqVrjY48p7OHwLElIi0azIE0sLrheUTE+MBkGCSqGSIb3DQEJFDEMHgoAaAB5AGQAcgBhMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTc1MTI1NDc3MTkwggPxBgkqhkiG9w0BBwagggPiMIID3gIBADCCA9cGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUAZlYKWBld50aEG+xehMnaNI/GVcCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBClERUbIwMDapHWeoT+ijRmgIIDYPpKg76a21hnkxKPOxc79lRsmw0x5+gro4DzeR9ZwL7G/+mwF3QmqFmYVl8MF77FoVsG5RKRmCuIymgZMx7l+mKoNhKLqONw9Py/Djs5oB7yNvG2sRQApThxemJCGSuoWL31ZdikhWAd3myPW0QVvGm/xyY2VkjRRDJzaRRYvEFdMzXyT02073E6QwkFTjrIMv4DkVMOKkOIt2jPqsfa31U1PKrby52O8b7nhWuhH/3T/cSbEhkeESjiUoGZEcfAE0BVGsjwuXOhVjkYhkVDy3GZZStNT0W+K3lLsKWX4JcBbmLduSFZzPE10GaADgNPre9PC3ogs7CsnIstdGzvewzqXFArwc5huqfzU5bnBfcsil/aB6oZh3VDND0z/NZqlzz9V16Jr2gLDYzxJ+6IAj6AkvCCNCYszphUSlXOw1piAn1Qtl1b+jzb3BpMc07E9dPpM+tKSo+Hu/mtbGa/BWWTmcjbF79Pbkv4uf1B5SYbRBhHVb35SAC1CWzakOC1rA16motHUnRjDLmmf2cVnaucgi345BgAvRdj4U6JYp7aix/AIXXKZXcmQUMrx+eRsC9GvZDSW4sHxi/c+8WaGxkpuBIEFQS/8YSZzLShnZ3uwMMlHTNZLR83wsrZH6/GqJq1CSudFa+wKOtHg8TlnpJVkwZGmBY1+sLUx/MHKGtDP84GaAucxvL+ixfn6T/E4aDBxpEZWWQKD/rn40YN5OtuuNJjuuCgAXrg6j+pExjP1gJyPybmelHTOq2wroITDpmeRfZaiBPxsNAnf1TjkEX6A/HbrwU3ROKirv1j964QsnORzLZWsJD2OMZzIGIjxeWSg6yoyO1c+irjQVzh8w5+s4JVz5pv8xhEIpOah4K9XxtDLDDMe8fSW9tsxr8Kwt+Psr2o3xODd+KlvQM1rspBF8Lm30Ju0gtmizrsQOjnp2QCzbomynH20ATmhyPzB34nk713aRdKnsGNLn5CRzxanUwHVjiiuW4BAFVk+s5Mw+AOIVh10SrzQl0MAvrxZOztPkldunXZCOWNukRWKVw8vbQQzyx5euOgMtM0JnQ0bSWV9Lv5NfCEX2DN7bNJUDs527M+meg+18naPPna9vxoD2cZFM7jiGUOFb6mQ9q7O0kmB8Lmk/ILY6XST3QRSTBNMDEwDQYJYIZIAWUDBAIBBQAEIHPP3myZlY62xe+vs8Z9NagKQfMRUGf7aspkWqZtMeksBBREQo+779EDIckUKI8WjhsnBZF5PQICJxA="

    class Client(val accountId: String, val packageName: String, val signature: String, val clientId: String, val clientSecret: String)

    val clients = CopyOnWriteArrayList<Client>()
    val tokens = CopyOnWriteArrayList<String>()
    /** Every event batch received, as sent (request_id, cuid, events, system_data). */
    val batches = CopyOnWriteArrayList<JSONObject>()
    /** Log entries received from the remote logger. */
    val logs = CopyOnWriteArrayList<JSONObject>()
    /** In-app campaign triggers the server holds, answered on the triggers endpoint. */
    val triggers = CopyOnWriteArrayList<JSONObject>()
    /** Push payloads kept for pull sync: receiver token, send time, payload. */
    val pushes = CopyOnWriteArrayList<Triple<String, Long, Map<String, String>>>()
    private val failures = CopyOnWriteArrayList<Int>()

    private var server: HttpsServer? = null
    private var sharedKey: () -> String = { "" }

    /** Events of all batches, each with its batch's cuid. */
    val events: List<JSONObject>
        get() = batches.flatMap { batch ->
            val array = batch.getJSONArray("events")
            (0 until array.length()).map { array.getJSONObject(it).put("cuid", batch.getString("cuid")) }
        }

    /** The next event batches are answered with these HTTP codes, one each. */
    fun failNextEventBatches(vararg codes: Int) {
        failures.addAll(codes.toList())
    }

    /** Forgets every issued token, as when tokens expire. */
    fun revokeTokens() = tokens.clear()

    fun addPush(receiver: String, payload: Map<String, String>) {
        pushes.add(Triple(receiver, System.currentTimeMillis(), payload))
    }

    fun reset() {
        listOf(clients, tokens, batches, logs, triggers, pushes, failures).forEach { it.clear() }
    }

    @Synchronized
    fun start(key: () -> String): HydraServerStandIn {
        sharedKey = key
        if (server != null) return this
        val sslContext = SSLContext.getInstance("TLS")
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keyStore(), STORE_PASSWORD.toCharArray())
        sslContext.init(kmf.keyManagers, null, SecureRandom())
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
        trustOnThisMachine()
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun keyStore(): KeyStore = KeyStore.getInstance("PKCS12").apply {
        load(ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), STORE_PASSWORD.toCharArray())
    }

    /**
     * Makes this JVM's HTTPS clients trust the stand-in's certificate, as a device's network
     * security config would trust a test CA: the default trust store and socket factory.
     */
    private fun trustOnThisMachine() {
        val trust = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("hydra", keyStore().getCertificate("hydra"))
        }
        val file = File.createTempFile("hydra-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { trust.store(it, STORE_PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(trust)
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }.socketFactory)
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val encrypted = exchange.requestHeaders.getFirst("X-CAP-ENC-KEY-TYPE") != null
        val plain = if (encrypted) decrypt(body) else body
        if (plain == null) return reply(exchange, 400, status(false, 400, "Payload does not decrypt"))
        val request = runCatching { JSONObject(plain) }.getOrNull()
            ?: return reply(exchange, 400, status(false, 400, "Malformed JSON"))
        when (exchange.requestURI.path.removePrefix("/")) {
            "oauth/authorize" -> authorize(exchange, request)
            "oauth/token" -> token(exchange, request)
            "mapp/triggers" -> reply(exchange, 200, status(true, 200, "OK").put("triggers", JSONArray(triggers)))
            "mapp/events" -> if (authorized(exchange)) events(exchange, request)
            "mapp/logs" -> if (authorized(exchange)) {
                val entries = request.getJSONArray("mappsdk_logs")
                (0 until entries.length()).forEach { logs.add(entries.getJSONObject(it)) }
                reply(exchange, 200, status(true, 200, "OK"))
            }
            "mapp/messageInfo" -> if (authorized(exchange)) pull(exchange, request)
            else -> reply(exchange, 404, status(false, 404, "Not found"))
        }
    }

    private fun authorize(exchange: HttpExchange, request: JSONObject) {
        val basic = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Basic ")?.let {
            String(Base64.getMimeDecoder().decode(it.trim()))
        }
        val accountId = request.optString("account_id")
        if (accountId.isEmpty() || basic != "$accountId:${request.optString("bundle_identifier")}") {
            return reply(exchange, 401, status(false, 401, "Unknown client"))
        }
        val client = clients.firstOrNull { it.accountId == accountId } ?: Client(
            accountId, request.optString("bundle_identifier"), request.optString("signature"),
            UUID.randomUUID().toString(), UUID.randomUUID().toString()
        ).also { clients.add(it) }
        reply(exchange, 200, JSONObject().put("client_id", client.clientId).put("client_secret", client.clientSecret), true)
    }

    private fun token(exchange: HttpExchange, request: JSONObject) {
        val known = clients.any { it.clientId == request.optString("client_id") && it.clientSecret == request.optString("client_secret") }
        if (!known || request.optString("grant_type") != "client_credentials") {
            return reply(exchange, 401, status(false, 401, "Invalid client credentials"))
        }
        val token = UUID.randomUUID().toString().also { tokens.add(it) }
        reply(exchange, 200, JSONObject().put("access_token", token).put("token_type", "Bearer").put("scope", "mapp").put("expires_in", 3600), true)
    }

    private fun authorized(exchange: HttpExchange): Boolean {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token != null && token in tokens) return true
        reply(exchange, 401, status(false, 401, "Unauthorized"))
        return false
    }

    private fun events(exchange: HttpExchange, request: JSONObject) {
        failures.removeFirstOrNull()?.let { return reply(exchange, it, status(false, it, "Failure")) }
        batches.add(request)
        val events = request.getJSONArray("events")
        val results = JSONArray()
        for (i in 0 until events.length()) {
            val event = events.getJSONObject(i)
            val ok = event.optString("name").isNotEmpty() && event.has("attributes")
            results.put(JSONObject().put("event_id", event.optString("event_id")).put("status", status(ok, if (ok) 200 else 400, if (ok) "OK" else "Invalid event").getJSONObject("status")))
        }
        reply(exchange, 200, status(true, 200, "OK").put("events", results))
    }

    private fun pull(exchange: HttpExchange, request: JSONObject) {
        val since = request.optLong("lastSyncTime")
        val now = System.currentTimeMillis()
        val data = JSONArray()
        pushes.filter { it.first == request.optString("receiver") && it.second > since }.forEach { data.put(JSONObject(it.third).toString()) }
        reply(exchange, 200, JSONObject().put("last_sync_time", now).put("data", data))
    }

    private fun status(success: Boolean, code: Int, message: String) =
        JSONObject().put("status", JSONObject().put("success", success).put("code", code).put("message", message))

    private fun reply(exchange: HttpExchange, code: Int, json: JSONObject, encrypt: Boolean = false) {
        val text = if (encrypt) encrypt(json.toString()) else json.toString()
        if (encrypt) exchange.responseHeaders.add("X-CAP-ENC-KEY-TYPE", "DEFAULT")
        exchange.responseHeaders.add("Content-Type", "application/json")
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    // AES-GCM with the shared key's characters as bytes; Base64 of the 12-byte IV then ciphertext and tag.
    private fun cipher(mode: Int, iv: ByteArray) = Cipher.getInstance("AES/GCM/NoPadding").apply {
        init(mode, SecretKeySpec(sharedKey().toByteArray(Charsets.ISO_8859_1), "AES"), GCMParameterSpec(128, iv))
    }

    private fun encrypt(text: String): String {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        return Base64.getEncoder().encodeToString(iv + cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.toByteArray()))
    }

    private fun decrypt(text: String): String? = runCatching {
        val bytes = Base64.getMimeDecoder().decode(text.trim())
        String(cipher(Cipher.DECRYPT_MODE, bytes.copyOf(12)).doFinal(bytes, 12, bytes.size - 12))
    }.getOrNull()
}
