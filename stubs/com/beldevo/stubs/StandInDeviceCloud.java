// Stand-in for the cloud platform's device register and bind service (reached through
// com.beldevo.protocol_sdk.TVTOpenSDK.request): which doorbells have registered with the cloud and
// which account each is bound to. It keeps that in device-cloud.json in the folder named by the
// system property "stubs.data", read at each request and written back when a doorbell registers
// or is bound:
//   {"registered": ["SN1"], "bindings": {"SN2": {"userId": "u2", "nickname": "Ann"}},
//    "accounts": {"u1": "Me"}, "unconfirmed": ["SN3"]}
// (accounts gives the nickname of a user id that binds a device; a bind of an unconfirmed doorbell
// is accepted but never takes effect, as when the doorbell does not confirm it). Replies are
// {"code": 0, "data": ...} or {"code": <error>, "msg": ...}: 7085 binding a doorbell that has not
// registered, 7096 binding one that is bound already.
package com.beldevo.stubs;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StandInDeviceCloud {
    private static final String FILE = "device-cloud.json";

    private StandInDeviceCloud() {
    }

    /** The reply to a device action, or null for an action that is not one of this service's. */
    public static synchronized String answer(String action, String body) {
        if (!action.startsWith("/device/register/") && !action.startsWith("/device/bind")) {
            return null;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String sn = decode(request.get("sn").getAsString());
        JsonObject state = read();
        JsonObject data = new JsonObject();
        switch (action) {
            case "/device/register/query":
                data.addProperty("sn", sn);
                data.addProperty("registered", isRegistered(state, sn));
                return ok(data);
            case "/device/bind/query":
                JsonObject binding = state.getAsJsonObject("bindings").getAsJsonObject(sn);
                data.addProperty("bound", binding != null);
                if (binding != null) {
                    data.add("bindInfo", binding);
                }
                return ok(data);
            case "/device/bind":
                if (!isRegistered(state, sn)) {
                    return error(7085, "device " + sn + " has not registered");
                }
                if (state.getAsJsonObject("bindings").has(sn)) {
                    return error(7096, "device " + sn + " is bound already");
                }
                String userId = request.get("userId").getAsString();
                JsonObject newBinding = new JsonObject();
                newBinding.addProperty("userId", userId);
                JsonElement nickname = state.getAsJsonObject("accounts").get(userId);
                newBinding.addProperty("nickname", nickname == null ? userId : nickname.getAsString());
                if (!contains(state.getAsJsonArray("unconfirmed"), sn)) {
                    state.getAsJsonObject("bindings").add(sn, newBinding);
                    write(state);
                }
                return ok(data);
            default:
                return error(404, "no such action " + action);
        }
    }

    /** A doorbell that has joined a network registers itself. */
    public static synchronized void register(String sn) {
        JsonObject state = read();
        if (!isRegistered(state, sn)) {
            state.getAsJsonArray("registered").add(sn);
            write(state);
        }
    }

    private static boolean isRegistered(JsonObject state, String sn) {
        return contains(state.getAsJsonArray("registered"), sn);
    }

    private static boolean contains(JsonArray list, String sn) {
        for (JsonElement element : list) {
            if (element.getAsString().equals(sn)) {
                return true;
            }
        }
        return false;
    }

    private static String ok(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply.toString();
    }

    private static String error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply.toString();
    }

    private static String decode(String sn) {
        try {
            return URLDecoder.decode(sn, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File file() {
        String dir = System.getProperty("stubs.data");
        return dir == null || dir.isEmpty() ? null : new File(dir, FILE);
    }

    private static JsonObject read() {
        JsonObject state = new JsonObject();
        File file = file();
        if (file != null && file.isFile()) {
            try {
                state = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        for (String list : new String[]{"registered", "unconfirmed"}) {
            if (!state.has(list)) {
                state.add(list, new JsonArray());
            }
        }
        for (String section : new String[]{"bindings", "accounts"}) {
            if (!state.has(section)) {
                state.add(section, new JsonObject());
            }
        }
        return state;
    }

    private static void write(JsonObject state) {
        File file = file();
        if (file == null) {
            return;
        }
        try {
            Files.write(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
