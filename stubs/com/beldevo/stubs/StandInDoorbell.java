// Stand-in for a doorbell that has no network yet and waits on its own Wi-Fi hotspot for the app to
// give it one (the app's unnamed.WifiConfigManager). It listens on 127.0.0.1 at the port of its
// file (the hotspot's gateway is this machine) and answers the JSON lines the app sends:
//   {"cmd":"hello"} -> {"cmd":"hello","sn":..,"activated":bool,"pwdLevel":n,"administrator":..}
//   {"cmd":"wifi","ssid":..,"password":..,"cloud":bool} -> {"cmd":"wifi","result":n,"band":..}
// The result comes from the networks its file lists: 0 joined, 5 the network is on a band other
// than 2.4GHz, 6 wrong password, 7 no such network, 8 the network has no internet. A doorbell that
// joins with "cloud" set and "registers" true in its file registers with the cloud
// (StandInDeviceCloud); the network it joined is written back to its file as "joined".
// The file, e.g. stubs.data/doorbell.json:
//   {"port": 0, "serial": "DB1", "activated": true, "pwdLevel": 2, "administrator": "admin",
//    "registers": true, "networks": [{"ssid": "Home", "password": "secret", "band": "2.4GHz"}]}
// ("internet": false marks a network without internet; port 0 takes any free port.)
package com.beldevo.stubs;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInDoorbell {
    private final File file;
    private final ServerSocket serverSocket;
    private volatile boolean running = true;

    private StandInDoorbell(File file) throws IOException {
        this.file = file;
        serverSocket = new ServerSocket(read().has("port") ? read().get("port").getAsInt() : 0, 4, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "StandInDoorbell");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static StandInDoorbell start(File file) throws IOException {
        return new StandInDoorbell(file);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (running) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException | RuntimeException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = socket.getOutputStream();
        String line;
        while ((line = in.readLine()) != null) {
            JsonObject request = JsonParser.parseString(line).getAsJsonObject();
            JsonObject reply = new JsonObject();
            reply.addProperty("cmd", request.get("cmd").getAsString());
            JsonObject device = read();
            if (request.get("cmd").getAsString().equals("hello")) {
                reply.addProperty("sn", device.get("serial").getAsString());
                reply.addProperty("activated", !device.has("activated") || device.get("activated").getAsBoolean());
                reply.addProperty("pwdLevel", device.has("pwdLevel") ? device.get("pwdLevel").getAsInt() : 0);
                reply.addProperty("administrator", device.has("administrator") ? device.get("administrator").getAsString() : "");
            } else {
                join(device, request, reply);
            }
            out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private void join(JsonObject device, JsonObject request, JsonObject reply) throws IOException {
        String ssid = request.get("ssid").getAsString();
        JsonObject network = null;
        if (device.has("networks")) {
            for (JsonElement element : device.getAsJsonArray("networks")) {
                if (element.getAsJsonObject().get("ssid").getAsString().equals(ssid)) {
                    network = element.getAsJsonObject();
                }
            }
        }
        int result;
        if (network == null) {
            result = 7;
        } else if (network.has("band") && !network.get("band").getAsString().equals("2.4GHz")) {
            result = 5;
            reply.addProperty("band", network.get("band").getAsString());
        } else if (!network.get("password").getAsString().equals(request.get("password").getAsString())) {
            result = 6;
        } else if (network.has("internet") && !network.get("internet").getAsBoolean()) {
            result = 8;
        } else {
            result = 0;
            device.addProperty("joined", ssid);
            Files.write(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(device).getBytes(StandardCharsets.UTF_8));
            if (request.get("cloud").getAsBoolean() && device.has("registers") && device.get("registers").getAsBoolean()) {
                StandInDeviceCloud.register(device.get("serial").getAsString());
            }
        }
        reply.addProperty("result", result);
    }

    private JsonObject read() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
