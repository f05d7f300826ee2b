/*
 * Stand-in for the Garsatia server (the real one can't be had): listens on 127.0.0.1:8731, takes
 * clickstream batches (POST /v2/click), fingerprints (POST /v2/fingerprint) and mobile reports
 * (POST /v2/mobilereport) from a caller with an API key ("Authorization: token <key>"), keeps them
 * and answers 200; a missing key is refused with 401 and a body that isn't JSON with 400, each with
 * the server's error body {status, message, timestamp}. GET on the same paths lists what was kept
 * (GET /v2/fingerprint?customerId=X only that customer's).
 */
package com.garsatia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class GarsatiaServer {
    public static final int PORT = 8731;

    private final HttpServer server;
    private final List<JsonObject> clicks = new ArrayList<>();
    private final List<JsonObject> fingerprints = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<String> apiKeys = new ArrayList<>();

    private GarsatiaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/v2/click", exchange -> handle(exchange, clicks));
        server.createContext("/v2/fingerprint", exchange -> handle(exchange, fingerprints));
        server.createContext("/v2/mobilereport", exchange -> handle(exchange, reports));
        server.start();
    }

    public static GarsatiaServer start() throws IOException {
        return new GarsatiaServer();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> clicks() {
        return new ArrayList<>(clicks);
    }

    /** Each kept fingerprint is one payload (the first event of the batch sent). */
    public synchronized List<JsonObject> fingerprints() {
        return new ArrayList<>(fingerprints);
    }

    public synchronized List<JsonObject> fingerprintsFor(String customerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject fingerprint : fingerprints) {
            JsonElement id = fingerprint.get("customerId");
            if (id != null && !id.isJsonNull() && id.getAsString().equals(customerId)) {
                out.add(fingerprint);
            }
        }
        return out;
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The API key of each accepted request, in order. */
    public synchronized List<String> apiKeys() {
        return new ArrayList<>(apiKeys);
    }

    private void handle(HttpExchange exchange, List<JsonObject> store) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String query = exchange.getRequestURI().getQuery();
                JsonArray out = new JsonArray();
                List<JsonObject> kept;
                synchronized (this) {
                    kept = query != null && query.startsWith("customerId=") && store == fingerprints
                            ? fingerprintsFor(query.substring("customerId=".length())) : new ArrayList<>(store);
                }
                kept.forEach(out::add);
                answer(exchange, 200, out.toString());
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String key = auth != null && auth.startsWith("token ") ? auth.substring(6).trim() : "";
            if (key.isEmpty() || key.equals("null")) {
                error(exchange, 401, "Invalid API key");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json;
            try {
                json = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                error(exchange, 400, "Body is not a JSON object");
                return;
            }
            synchronized (this) {
                apiKeys.add(key);
                if (store == clicks && json.has("events")) {
                    json.getAsJsonArray("events").forEach(event -> clicks.add(event.getAsJsonObject()));
                } else {
                    store.add(json);
                }
            }
            answer(exchange, 200, "{}");
        } finally {
            exchange.close();
        }
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.addProperty("timestamp", System.currentTimeMillis());
        answer(exchange, status, body.toString());
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
