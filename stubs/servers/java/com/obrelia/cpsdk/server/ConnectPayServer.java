// Stand-in for ConnectPay's server (not available): a small working local replacement on
// 127.0.0.1:8733. It issues session tokens to merchants whose HMAC signature checks out, serves the
// page configuration of each config id (pages.json), decrypts what the SDK encrypts with its own
// RSA key pair, keeps the accounts it enrolls and the transactions made on them, answers from them
// (encrypted back with the caller's AES key), and keeps what is posted to its merchant post URL and
// the SDK event logs posted to its event-log endpoint.
package com.obrelia.cpsdk.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public final class ConnectPayServer {
    public static final int PORT = 8733;
    private static ConnectPayServer running;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final KeyPair keyPair;
    private final JsonObject pages;
    private final JsonObject aliases;
    private final Map<String, String> merchants = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();      // token -> api key
    /** Enrolled accounts by fdAccountID. */
    public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** Purchases and authorizations, in order. */
    public final List<JsonObject> transactions = new ArrayList<>();
    /** What the SDK posted to the merchant post URL, in order. */
    public final List<String> posted = new ArrayList<>();
    /** The SDK event logs posted to the event-log endpoint, decrypted, in order. */
    public final List<JsonObject> eventLogs = new ArrayList<>();
    /** Decrypted request bodies by endpoint name, last one kept. */
    public final Map<String, JsonObject> lastRequests = new ConcurrentHashMap<>();

    private ConnectPayServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                ConnectPayServer.class.getResourceAsStream("pages.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        pages = data.getAsJsonObject("pages");
        aliases = data.getAsJsonObject("aliases");
        for (Map.Entry<String, JsonElement> m : data.getAsJsonObject("merchants").entrySet()) {
            merchants.put(m.getKey(), m.getValue().getAsString());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized ConnectPayServer start() {
        if (running == null) {
            try {
                running = new ConnectPayServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The RSA public key the SDK encrypts with: Base64 of its X.509 form. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** A session token for a registered merchant, as the token endpoint gives one. */
    public String issueToken(String apiKey) {
        if (!merchants.containsKey(apiKey)) throw new IllegalArgumentException("unknown api key");
        String token = UUID.randomUUID().toString();
        tokens.put(token, apiKey);
        return token;
    }

    /** The merchant post URL of this server. */
    public static String postUrl() {
        return "http://127.0.0.1:" + PORT + "/merchant/posturl";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith("/merchant/posturl")) {
                synchronized (posted) { posted.add(body); }
                reply(ex, 200, "{\"status\":\"SUCCESS\"}");
                return;
            }
            String apiKey = ex.getRequestHeaders().getFirst("Api-Key");
            if (path.endsWith("/createsessiontoken")) {
                createToken(ex, apiKey, body);
                return;
            }
            String bearer = ex.getRequestHeaders().getFirst("Client-Token");
            String token = bearer == null ? null : bearer.replaceFirst("^Bearer ", "");
            if (token == null || apiKey == null || !apiKey.equals(tokens.get(token))) {
                reply(ex, 401, error(401, "Invalid or expired session token"));
                return;
            }
            String[] parts = path.split("/");
            if (path.endsWith("/contents") && parts.length >= 3) {
                String configId = URLDecoder.decode(parts[parts.length - 2], StandardCharsets.UTF_8.name());
                JsonElement page = pages.get(aliases.has(configId) ? aliases.get(configId).getAsString() : configId);
                if (page == null) {
                    reply(ex, 404, error(404, "No page configuration for " + configId));
                } else {
                    JsonObject response = new JsonObject();
                    response.addProperty("pageJson", page.toString());
                    reply(ex, 200, response.toString());
                }
                return;
            }
            encrypted(ex, path, body);
        } catch (Exception e) {
            reply(ex, 500, error(500, String.valueOf(e.getMessage())));
        }
    }

    private void createToken(HttpExchange ex, String apiKey, String body) throws Exception {
        String secret = apiKey == null ? null : merchants.get(apiKey);
        String timestamp = ex.getRequestHeaders().getFirst("Timestamp");
        String signature = ex.getRequestHeaders().getFirst("Authorization");
        if (secret == null || timestamp == null || signature == null) {
            reply(ex, 401, error(401, "Unknown merchant"));
            return;
        }
        Base64.Encoder b64 = Base64.getEncoder();
        String signed = apiKey + ":" + timestamp + ":"
                + b64.encodeToString(MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        if (!("HMAC " + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)))).equals(signature)) {
            reply(ex, 401, error(401, "Signature mismatch"));
            return;
        }
        String token = issueToken(apiKey);
        JsonObject security = new JsonObject();
        security.addProperty("tokenID", token);
        security.addProperty("publicKey", publicKey());
        security.addProperty("algorithm", "ACP5_RNP1");
        security.addProperty("expiresInSeconds", "900");
        JsonObject response = new JsonObject();
        response.addProperty("tokenId", token);
        response.addProperty("publicKey", publicKey());
        response.addProperty("algorithm", "ACP5_RNP1");
        response.addProperty("expiresInSeconds", 900);
        response.addProperty("transactionStatus", "SUCCESS");
        response.add("security", security);
        reply(ex, 200, response.toString());
    }

    /** A request whose body the SDK encrypted: decrypt, act on the endpoint, answer encrypted. */
    private void encrypted(HttpExchange ex, String path, String body) throws Exception {
        JsonObject payload = JsonParser.parseString(body).getAsJsonObject();
        String version = ex.getRequestHeaders().getFirst("compatibilityMode");
        boolean gcm = "AGN_RNO5M1".equals(version);
        byte[] key = hex(rsaDecrypt(payload.get("componentX").getAsString(), gcm));
        byte[] iv = hex(rsaDecrypt(payload.get("componentY").getAsString(), gcm));
        JsonObject request = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, key, iv, gcm,
                payload.get("componentDelta").getAsString())).getAsJsonObject();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if (path.contains("onlinebanklogin")) endpoint = "bank" + endpoint;
        lastRequests.put(endpoint, request);
        JsonObject result = act(endpoint, request);
        JsonObject response = new JsonObject();
        response.addProperty("componentDelta", aes(Cipher.ENCRYPT_MODE, key, iv, gcm, result.toString()));
        for (String f : new String[]{"transactionStatus", "transactionStatusCode", "transactionStatusDescription", "referenceTransactionID"}) {
            if (result.has(f)) response.add(f, result.get(f));
        }
        reply(ex, 200, response.toString());
    }

    private JsonObject act(String endpoint, JsonObject request) {
        JsonObject account = firstAccount(request);
        String customerId = customerId(request);
        switch (endpoint) {
            case "enrollment": {
                String routing = find(account, "routingNumber");
                String number = find(account, "accountNumber");
                if (!validRouting(routing)) return status(400, "ERROR", "Invalid routing number");
                if (number == null || !number.matches("\\d{4,17}")) return status(400, "ERROR", "Invalid account number");
                String fdAccountId = UUID.randomUUID().toString();
                JsonObject stored = account.deepCopy();
                stored.addProperty("fdAccountID", fdAccountId);
                stored.addProperty("fdCustomerID", customerId);
                stored.addProperty("accountStatus", "ACTIVE");
                accounts.put(fdAccountId, stored);
                JsonObject r = status(0, "APPROVED", "Account enrolled");
                r.addProperty("fdAccountID", fdAccountId);
                r.add("account", masked(stored));
                r.add("customer", customer(customerId));
                return r;
            }
            case "update":
            case "validate":
            case "close": {
                JsonObject stored = stored(account, customerId);
                if (stored == null) return status(404, "ERROR", "Account not found");
                if ("close".equals(endpoint)) {
                    stored.addProperty("accountStatus", "CLOSED");
                    stored.addProperty("closeReason", find(account, "closeReason"));
                } else if ("update".equals(endpoint)) {
                    for (Map.Entry<String, JsonElement> e : account.entrySet()) stored.add(e.getKey(), e.getValue());
                } else {
                    stored.addProperty("accountStatus", "VALIDATED");
                }
                JsonObject r = status(0, "APPROVED", "Account " + endpoint + (endpoint.endsWith("e") ? "d" : "ed"));
                r.addProperty("fdAccountID", stored.get("fdAccountID").getAsString());
                r.add("account", masked(stored));
                return r;
            }
            case "purchase":
            case "authorize": {
                JsonObject stored = stored(account, customerId);
                if (stored == null || !"ACTIVE".equals(stored.get("accountStatus").getAsString())
                        && !"VALIDATED".equals(stored.get("accountStatus").getAsString())) {
                    return status(300, "DECLINED", "No active account: relink needed");
                }
                JsonObject t = new JsonObject();
                t.addProperty("type", endpoint);
                t.addProperty("fdAccountID", stored.get("fdAccountID").getAsString());
                t.addProperty("amount", find(request, "amount"));
                synchronized (transactions) { transactions.add(t); }
                JsonObject r = status(0, "APPROVED", "Payment " + (endpoint.equals("purchase") ? "made" : "authorized"));
                r.addProperty("merchantTransactionId", find(request, "merchantTransactionId"));
                return r;
            }
            case "generatetnc": {
                JsonObject r = status(0, "SUCCESS", "Terms generated");
                r.addProperty("agreedTncTransactionID", UUID.randomUUID().toString());
                r.addProperty("content", "<p>You authorize a debit of " + find(request, "amount") + " from your account.</p>");
                return r;
            }
            case "load": {
                JsonObject stored = stored(account, customerId);
                if (stored == null) return status(404, "ERROR", "Account not found");
                JsonObject r = status(0, "SUCCESS", "Account loaded");
                r.addProperty("fdAccountID", stored.get("fdAccountID").getAsString());
                r.add("account", masked(stored));
                return r;
            }
            case "getdata": {
                for (JsonObject stored : accounts.values()) {
                    if (customerId != null && customerId.equals(find(stored, "fdCustomerID"))) {
                        JsonObject r = status(0, "SUCCESS", "Customer found");
                        JsonArray list = new JsonArray();
                        list.add(masked(stored));
                        r.add("account", list);
                        return r;
                    }
                }
                return status(404, "ERROR", "Customer not found");
            }
            case "bankestablish":
            case "bankrelink": {
                JsonObject r = status(0, "SUCCESS", "Bank login established");
                JsonObject aggregator = new JsonObject();
                aggregator.addProperty("allDataSessionID", UUID.randomUUID().toString());
                r.add("aggregator", aggregator);
                return r;
            }
            case "bankvalidate":
                return status(0, "SUCCESS", "Bank login validated");
            case "getfiinfo": {
                String routing = find(account, "routingNumber");
                if (!validRouting(routing)) return status(400, "ERROR", "Invalid routing number");
                JsonObject r = status(0, "SUCCESS", "Financial institution found");
                JsonObject fi = new JsonObject();
                fi.addProperty("FIID", "FI" + routing);
                fi.addProperty("FIName", "Bank " + routing.substring(0, 4));
                fi.addProperty("FIHarvestStatus", "ACTIVE");
                fi.addProperty("CurrentStatus", "ACTIVE");
                fi.addProperty("SdkAction", "ALLDATA");
                fi.add("URL", new JsonArray());
                JsonArray list = new JsonArray();
                list.add(fi);
                r.add("fiInfo", list);
                return r;
            }
            case "eventlog":
                synchronized (eventLogs) { eventLogs.add(request); }
                return status(0, "SUCCESS", "Event log received");
            default:
                return status(404, "ERROR", "Unknown endpoint " + endpoint);
        }
    }

    private JsonObject stored(JsonObject account, String customerId) {
        String id = find(account, "fdAccountID");
        JsonObject stored = id == null ? null : accounts.get(id);
        if (stored == null && customerId != null) {
            for (JsonObject a : accounts.values()) if (customerId.equals(find(a, "fdCustomerID"))) stored = a;
        }
        return stored;
    }

    private static JsonObject firstAccount(JsonObject request) {
        JsonElement account = request.get("account");
        if (account != null && account.isJsonArray() && account.getAsJsonArray().size() > 0
                && account.getAsJsonArray().get(0).isJsonObject()) {
            return account.getAsJsonArray().get(0).getAsJsonObject();
        }
        return new JsonObject();
    }

    private static String customerId(JsonObject request) {
        JsonElement customer = request.get("customer");
        return customer != null && customer.isJsonObject() ? find(customer.getAsJsonObject(), "fdCustomerID") : null;
    }

    /** The first string under this key anywhere in the object, nested objects and arrays included. */
    static String find(JsonElement element, String name) {
        if (element == null) return null;
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
            }
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                String found = find(e.getValue(), name);
                if (found != null) return found;
            }
        } else if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                String found = find(e, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Nine digits whose ABA checksum holds. */
    static boolean validRouting(String routing) {
        if (routing == null || !routing.matches("\\d{9}")) return false;
        int[] w = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (routing.charAt(i) - '0') * w[i % 3];
        return sum % 10 == 0;
    }

    private static JsonObject masked(JsonObject stored) {
        JsonObject copy = stored.deepCopy();
        String number = find(copy, "accountNumber");
        JsonObject details = new JsonObject();
        details.addProperty("accountNumber", number == null ? null : "****" + number.substring(Math.max(0, number.length() - 4)));
        details.addProperty("routingNumber", find(copy, "routingNumber"));
        copy.add("userIdentificationDetails", details);
        copy.remove("accountNumber");
        return copy;
    }

    private static JsonObject customer(String id) {
        JsonObject c = new JsonObject();
        c.addProperty("fdCustomerID", id);
        return c;
    }

    private static JsonObject status(int code, String status, String description) {
        JsonObject r = new JsonObject();
        r.addProperty("transactionStatus", status);
        r.addProperty("transactionStatusCode", code);
        r.addProperty("transactionStatusDescription", description);
        r.addProperty("responseVerbiage", description);
        r.addProperty("referenceTransactionID", UUID.randomUUID().toString());
        return r;
    }

    private static String error(int code, String description) {
        return status(code, "ERROR", description).toString();
    }

    private String rsaDecrypt(String base64, boolean oaep) throws Exception {
        Cipher cipher;
        if (oaep) {
            cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate(), new OAEPParameterSpec("SHA-512", "MGF1",
                    MGF1ParameterSpec.SHA512, PSource.PSpecified.DEFAULT));
        } else {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** AES as the SDK does it: CBC over Base64, or GCM with the IV in front of the Base64 data. */
    private static String aes(int mode, byte[] key, byte[] iv, boolean gcm, String text) throws Exception {
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        if (gcm) {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (mode == Cipher.ENCRYPT_MODE) {
                cipher.init(mode, spec, new GCMParameterSpec(128, iv));
                byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                byte[] all = new byte[iv.length + out.length];
                System.arraycopy(iv, 0, all, 0, iv.length);
                System.arraycopy(out, 0, all, iv.length, out.length);
                return Base64.getEncoder().encodeToString(all);
            }
            byte[] all = Base64.getDecoder().decode(text);
            cipher.init(mode, spec, new GCMParameterSpec(128, all, 0, 12));
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, spec, new IvParameterSpec(iv));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] hex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
