// Stand-in for the vendor NAT/net client protocol library (com.beldevo.network.NetClientProtocal,
// native/JNI), which no public registry serves, and for the NAT server behind it.
// Start() and ConnectNatServer(token) connect when a token is given and tell the listener
// (onNatConnected, onNatStateChanged); DisConnectNatServer() drops the link. Once connected, the
// server's messages are the entries of the JSON array in nat-messages.json in the folder named by
// the system property "stubs.data": each is delivered once in the run to onNatTransData as the
// UTF-8 bytes of its JSON text. A run may also post a message (post): it is delivered the same
// way at once when connected. Listener calls run on the library's own thread.
package com.beldevo.network;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetClientProtocal {
    private static final String TAG = "NetClientProtocal";
    private static final NetClientProtocal INSTANCE = new NetClientProtocal();

    public static class Config {
        public String serverAddr;
        public int serverPort;
        public String token;
        public String userData;
        public String areaCode;
        public String clientType;
        public int platform;
        public String protocolVersion;
    }

    public interface NatServerListener {
        void onNatTransData(byte[] data, int len);

        void onNatConnected();

        void onNatStateChanged(boolean connected);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "net-client-protocal");
        t.setDaemon(true);
        return t;
    });
    private Config config;
    private NatServerListener listener;
    private boolean started;
    private volatile boolean connected;
    private boolean logDebug;
    /** How many of the server's messages were delivered in this run. */
    private int delivered;

    public static NetClientProtocal getInstance() {
        return INSTANCE;
    }

    public synchronized void GlobalInit(Config config, NatServerListener listener) {
        this.config = config;
        this.listener = listener;
        log("init server " + config.serverAddr + ":" + config.serverPort + " platform " + config.platform);
    }

    /** Starts the client and connects with the token of the config, if it has one. */
    public synchronized void Start() {
        if (config == null) {
            log("start before GlobalInit");
            return;
        }
        started = true;
        ConnectNatServer(config.token);
    }

    public synchronized void ConnectNatServer(String token) {
        if (!started) {
            log("connect before Start");
            return;
        }
        if (token == null || token.isEmpty()) {
            log("connect without a token refused");
            return;
        }
        if (connected) {
            return;
        }
        connected = true;
        log("connected to " + config.serverAddr + ":" + config.serverPort);
        NatServerListener l = listener;
        worker.execute(() -> {
            if (l == null) {
                return;
            }
            l.onNatConnected();
            l.onNatStateChanged(true);
            deliverMessages(l);
        });
    }

    public synchronized void DisConnectNatServer() {
        if (!connected) {
            return;
        }
        connected = false;
        log("disconnected");
        NatServerListener l = listener;
        worker.execute(() -> {
            if (l != null) {
                l.onNatStateChanged(false);
            }
        });
    }

    /** Delivers a message the run posts; false when not connected. */
    public synchronized boolean post(String json) {
        NatServerListener l = listener;
        if (!connected || l == null) {
            return false;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        worker.execute(() -> l.onNatTransData(bytes, bytes.length));
        return true;
    }

    public synchronized void setLogDebug(boolean debug) {
        logDebug = debug;
    }

    private void deliverMessages(NatServerListener l) {
        JsonArray messages = readMessages();
        while (messages != null) {
            JsonElement message;
            synchronized (this) {
                if (!connected || delivered >= messages.size()) {
                    return;
                }
                message = messages.get(delivered++);
            }
            byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
            l.onNatTransData(bytes, bytes.length);
        }
    }

    private JsonArray readMessages() {
        String dir = System.getProperty("stubs.data");
        if (dir == null || dir.isEmpty()) {
            return null;
        }
        File file = new File(dir, "nat-messages.json");
        if (!file.isFile()) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return json.isJsonArray() ? json.getAsJsonArray() : null;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + file, e);
            return null;
        }
    }

    private synchronized void log(String line) {
        if (logDebug) {
            Log.d(TAG, line);
        }
    }
}
