// Stand-in for the rider backend, the app's server, which can't be had here. It loads runners, a
// store and orders from a data file (data.json beside this folder), keeps them in memory, and
// answers the app's calls (com.alvedor.rider.api.AppService) by checking and changing that state.
// Run: java com.alvedor.backend.RiderBackend [port] [data file]
package com.alvedor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RiderBackend {
    private final JsonObject store;
    private final JsonArray runners;
    private final JsonArray orders;
    /** api_token to the runner it was issued to. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final HttpServer server;

    public RiderBackend(int port, Path data) throws IOException {
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        store = all.getAsJsonObject("store");
        runners = all.getAsJsonArray("runners");
        orders = all.getAsJsonArray("orders");
        // "today" in the data stands for the day the backend starts.
        for (JsonElement order : orders) {
            JsonObject o = order.getAsJsonObject();
            o.addProperty("order_placed_at", o.get("order_placed_at").getAsString().replace("today", LocalDate.now().toString()));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/runner/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data.json");
        new RiderBackend(port, data);
        System.out.println("rider backend stand-in on http://localhost:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** The runner's record, as the backend holds it now. */
    public synchronized JsonObject runner(String username) {
        for (JsonElement runner : runners)
            if (runner.getAsJsonObject().get("username").getAsString().equals(username))
                return runner.getAsJsonObject();
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/runner/".length());
        String call = exchange.getRequestMethod() + " " + path;
        Map<String, String> form = params(new String(readAll(exchange), StandardCharsets.UTF_8));
        if (call.equals("POST authenticate")) {
            reply(exchange, 200, authenticate(form));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
        JsonObject runner = tokens.get(token);
        if (runner == null) {
            reply(exchange, 401, message(0, "Unauthenticated"));
            return;
        }
        switch (call) {
            case "POST logout":
                tokens.remove(token);
                reply(exchange, 200, message(1, "Signed out"));
                break;
            case "GET service":
                reply(exchange, 200, availability(runner, 1, null));
                break;
            case "POST service":
                reply(exchange, 200, setAvailability(runner, Integer.parseInt(form.get("is_available"))));
                break;
            case "GET orders":
                String today = params(exchange.getRequestURI().getRawQuery()).get("today");
                reply(exchange, 200, ordersOf(runner, "1".equals(today)));
                break;
            case "POST order/status":
                reply(exchange, 200, updateStatus(runner, Integer.parseInt(form.get("order_id")), form.get("status")));
                break;
            case "POST location":
                for (String key : Arrays.asList("latitude", "longitude", "speed", "angle"))
                    runner.addProperty(key, Double.parseDouble(form.get(key)));
                runner.addProperty("fcm_token", form.get("fcm_token"));
                JsonObject located = message(1, "Location saved");
                located.add("orders", ordersOf(runner, true));
                reply(exchange, 200, located);
                break;
            default:
                reply(exchange, 404, message(0, "No such call: " + call));
        }
    }

    private JsonObject authenticate(Map<String, String> form) {
        JsonObject runner = runner(String.valueOf(form.get("username")));
        if (runner == null || !runner.get("password").getAsString().equals(form.get("password")))
            return message(0, "Invalid username or password");
        if (!store.get("id").getAsString().equals(form.get("store_id")))
            return message(0, "This runner does not work for that store");
        String token = UUID.randomUUID().toString();
        tokens.put(token, runner);
        JsonObject reply = message(1, "Welcome " + runner.get("name").getAsString());
        reply.addProperty("api_token", token);
        JsonObject profile = new JsonObject();
        for (String key : Arrays.asList("name", "email", "mobile_no"))
            profile.add(key, runner.get(key));
        reply.add("runner", profile);
        reply.add("store", store);
        return reply;
    }

    /** A runner who is out with a dispatched order can't go off shift. */
    private JsonObject setAvailability(JsonObject runner, int available) {
        if (available == 0)
            for (JsonElement order : ordersOf(runner, false))
                if (order.getAsJsonObject().get("status").getAsString().equals("dispatched"))
                    return availability(runner, 0, "Deliver or cancel your dispatched orders first");
        runner.addProperty("is_available", available);
        return availability(runner, 1, available == 1 ? "You are available" : "You are off shift");
    }

    private JsonObject availability(JsonObject runner, int status, String message) {
        JsonObject reply = message(status, message);
        reply.add("is_available", runner.get("is_available"));
        return reply;
    }

    private JsonArray ordersOf(JsonObject runner, boolean todayOnly) {
        JsonArray list = new JsonArray();
        for (JsonElement order : orders) {
            JsonObject o = order.getAsJsonObject();
            if (o.get("runner").equals(runner.get("username"))
                    && (!todayOnly || o.get("order_placed_at").getAsString().startsWith(LocalDate.now().toString())))
                list.add(o);
        }
        return list;
    }

    /** Delivered and cancelled orders are closed; the others may move to any of the three. */
    private JsonObject updateStatus(JsonObject runner, int orderId, String status) {
        if (!Arrays.asList("dispatched", "delivered", "cancelled").contains(status))
            return message(0, "Unknown status " + status);
        for (JsonElement order : ordersOf(runner, false)) {
            JsonObject o = order.getAsJsonObject();
            if (o.get("id").getAsInt() != orderId)
                continue;
            String now = o.get("status").getAsString();
            if (now.equals("delivered") || now.equals("cancelled"))
                return message(0, "Order #" + o.get("order_id").getAsString() + " is already " + now);
            o.addProperty("status", status);
            return message(1, "Order #" + o.get("order_id").getAsString() + " is " + status);
        }
        return message(0, "No such order");
    }

    private static JsonObject message(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (message != null)
            reply.addProperty("message", message);
        return reply;
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        return params;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
