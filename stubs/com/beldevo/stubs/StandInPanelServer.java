// Stand-in for the alarm-panel cloud's REST server (rest_api/version and rest_api/{version}/...),
// which the panel module reaches at the address of the setting "tyco.base.url". It listens on
// 127.0.0.1 and answers from the file a run supplies (under the folder named by the system property
// "stubs.data"): the API versions, the accounts, and each panel with its user codes, partitions,
// info, alarms, events and troubles. The partition states the app sets are kept and written back
// into that file.
package com.beldevo.stubs;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A panel cloud described by a JSON file:
 * <pre>
 * {"port": 0, "rest_versions": ["8.0"], "process_polls": 1,
 *  "accounts": [{"user_name": "anna", "password": "secret"}],
 *  "panels": [{"panel_serial": "P1", "alias": "Home", "user_codes": ["1234"], "connected": true,
 *              "partitions": [{"id": 1, "state": "DISARM"}], "panel_info": {"manufacturer": "DSC"},
 *              "alarms": [...], "events": [...], "troubles": [...]}]}
 * </pre>
 * port 0 takes any free port. auth gives a user token to an account; every other call needs a
 * valid one (header User-Token); panel/login gives a session token for a panel and one of its user
 * codes, which the panel calls need (header Session-Token). A state set by set_state takes effect
 * when its process is asked about for the process_polls-th time. Errors are answered with an HTTP
 * error status and {"error_code": n, "error_message": "..."}.
 */
public class StandInPanelServer {
    private final File file;
    private final JsonObject data;
    private final HttpServer server;
    private final Set<String> userTokens = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JsonObject> processes = new HashMap<>();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private int issued;

    private StandInPanelServer(File file) throws IOException {
        this.file = file;
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        int port = data.has("port") ? data.get("port").getAsInt() : 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 8);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInPanelServer start(File dataFile) throws IOException {
        return new StandInPanelServer(dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's setting tyco.base.url takes. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many times the call (e.g. "auth", "status", "set_state") was made. */
    public int calls(String name) {
        AtomicInteger count = calls.get(name);
        return count == null ? 0 : count.get();
    }

    /** Ends every user token given so far, as the cloud does when they expire. */
    public synchronized void expireUserTokens() {
        userTokens.clear();
    }

    public synchronized String partitionState(String serial, int id) {
        JsonObject partition = partition(panel(serial), id);
        return partition == null ? null : partition.get("state").getAsString();
    }

    /** Sets a partition's state as a keypad of the panel would. */
    public synchronized void setPartitionState(String serial, int id, String state) {
        partition(panel(serial), id).addProperty("state", state);
        save();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().replaceFirst("^/rest_api/", "");
            Object[] answer;
            synchronized (this) {
                answer = answer(exchange, path, body);
            }
            byte[] bytes = answer[1].toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** The HTTP status and JSON answer of one call. */
    private Object[] answer(HttpExchange exchange, String path, String body) {
        if (path.equals("version")) {
            count("version");
            JsonObject versions = new JsonObject();
            versions.add("rest_versions", data.getAsJsonArray("rest_versions"));
            return ok(versions);
        }
        int slash = path.indexOf('/');
        if (slash < 0 || !contains(data.getAsJsonArray("rest_versions"), path.substring(0, slash))) {
            return error(404, 404, "Unknown API version");
        }
        String call = path.substring(slash + 1);
        count(call);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (call.equals("auth")) {
            return auth(request);
        }
        if (!userTokens.contains(header(exchange, "User-Token"))) {
            return error(401, 2, "User token expired");
        }
        if (call.equals("panels")) {
            JsonArray panels = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("panels")) {
                JsonObject panel = new JsonObject();
                panel.add("panel_serial", element.getAsJsonObject().get("panel_serial"));
                panel.add("alias", element.getAsJsonObject().get("alias"));
                panels.add(panel);
            }
            return ok(panels);
        }
        if (call.equals("panel/login")) {
            return panelLogin(request);
        }
        JsonObject panel = panel(sessions.get(header(exchange, "Session-Token")));
        if (panel == null) {
            return error(401, 4, "Panel session expired");
        }
        switch (call) {
            case "status":
                JsonObject status = new JsonObject();
                status.add("connected", panel.get("connected"));
                status.add("partitions", panel.get("partitions"));
                return ok(status);
            case "panel_info":
                return ok(panel.get("panel_info"));
            case "alarms":
            case "events":
            case "troubles":
                return ok(panel.has(call) ? panel.get(call) : new JsonArray());
            case "set_state":
                return setState(panel, request);
            case "process_status":
                return processStatus(exchange.getRequestURI().getQuery());
            default:
                return error(404, 404, "Unknown call " + call);
        }
    }

    private Object[] auth(JsonObject request) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            JsonObject a = account.getAsJsonObject();
            if (a.get("user_name").equals(request.get("user_name")) && a.get("password").equals(request.get("password"))) {
                String token = "ut-" + (++issued);
                userTokens.add(token);
                JsonObject answer = new JsonObject();
                answer.addProperty("user_token", token);
                return ok(answer);
            }
        }
        return error(401, 1, "Wrong user name or password");
    }

    private Object[] panelLogin(JsonObject request) {
        String serial = request.has("panel_serial") ? request.get("panel_serial").getAsString() : "";
        JsonObject panel = panel(serial);
        if (panel == null) {
            return error(404, 5, "Unknown panel");
        }
        if (!request.has("user_code") || !contains(panel.getAsJsonArray("user_codes"), request.get("user_code").getAsString())) {
            return error(403, 3, "Wrong user code");
        }
        String token = "st-" + (++issued);
        sessions.put(token, serial);
        JsonObject answer = new JsonObject();
        answer.addProperty("session_token", token);
        return ok(answer);
    }

    private Object[] setState(JsonObject panel, JsonObject request) {
        String state = request.has("state") ? request.get("state").getAsString() : "";
        if (!contains(STATES, state)) {
            return error(400, 6, "Unknown state " + state);
        }
        if (!panel.get("connected").getAsBoolean()) {
            return error(409, 7, "Panel not connected");
        }
        String token = "pt-" + (++issued);
        JsonObject process = new JsonObject();
        process.add("panel_serial", panel.get("panel_serial"));
        process.add("partitions", request.has("partitions") ? request.get("partitions") : new JsonArray());
        process.addProperty("state", state);
        process.addProperty("polls", data.has("process_polls") ? data.get("process_polls").getAsInt() : 1);
        processes.put(token, process);
        JsonObject answer = new JsonObject();
        answer.addProperty("process_token", token);
        return ok(answer);
    }

    private Object[] processStatus(String query) {
        JsonArray answer = new JsonArray();
        String tokens = query == null ? "" : query.replaceFirst("^.*process_tokens=([^&]*).*$", "$1");
        for (String token : tokens.split(",")) {
            JsonObject process = processes.get(token);
            if (process == null) {
                continue;
            }
            int polls = process.get("polls").getAsInt() - 1;
            process.addProperty("polls", polls);
            if (polls == 0) {
                apply(process);
            }
            JsonObject status = new JsonObject();
            status.addProperty("process_token", token);
            status.addProperty("status", polls > 0 ? "processing" : "succeeded");
            answer.add(status);
        }
        return ok(answer);
    }

    /** Sets the state of the process's partitions (all of the panel's when it names none). */
    private void apply(JsonObject process) {
        JsonObject panel = panel(process.get("panel_serial").getAsString());
        JsonArray ids = process.getAsJsonArray("partitions");
        for (JsonElement element : panel.getAsJsonArray("partitions")) {
            JsonObject partition = element.getAsJsonObject();
            if (ids.size() == 0 || ids.contains(partition.get("id"))) {
                partition.add("state", process.get("state"));
            }
        }
        save();
    }

    private JsonObject panel(String serial) {
        for (JsonElement element : data.getAsJsonArray("panels")) {
            if (element.getAsJsonObject().get("panel_serial").getAsString().equals(serial)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject partition(JsonObject panel, int id) {
        for (JsonElement element : panel.getAsJsonArray("partitions")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private void save() {
        try {
            Files.write(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("StandInPanelServer: cannot save " + file + ": " + e);
        }
    }

    private void count(String call) {
        calls.computeIfAbsent(call, k -> new AtomicInteger()).incrementAndGet();
    }

    private static final JsonArray STATES = JsonParser.parseString("[\"AWAY\",\"HOME\",\"STAY\",\"NIGHT\",\"DISARM\"]").getAsJsonArray();

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static Object[] ok(JsonElement answer) {
        return new Object[]{200, answer};
    }

    private static Object[] error(int status, int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error_message", message);
        return new Object[]{status, answer};
    }
}
