// Stand-in for the push server that the app's push client (com.beldevo.push.PushClient, run by
// PushMessageService) connects to. It listens on 127.0.0.1 and speaks the client's framing: a
// 4-byte big-endian length, then that many bytes of UTF-8 XML. The messages it sends come from the
// file a run supplies (under the folder named by the system property "stubs.data") and from what
// the run posts; what the clients send (Register, Subscribe, Heart) is kept for the run to read.
package com.beldevo.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A push server described by a JSON file:
 * <pre>
 * {"port": 0, "messages": ["&lt;DevAlarm&gt;...&lt;/DevAlarm&gt;", "&lt;ADMsg&gt;...&lt;/ADMsg&gt;"]}
 * </pre>
 * port 0 takes any free port. Each message of the file is sent once, to the first client that
 * registers. A test starts it with {@link #start(File)}, points GlobalUnit.pushServerAddress at
 * "127.0.0.1:" + {@link #port()}, posts more with {@link #post(String)} and ends it with
 * {@link #stop()}.
 */
public class StandInPushServer {
    private final ServerSocket server;
    private final List<String> pending = new ArrayList<>();
    private final List<DataOutputStream> registered = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    private StandInPushServer(int port, List<String> messages) throws IOException {
        server = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        pending.addAll(messages);
        Thread accept = new Thread(this::acceptLoop, "stand-in-push-server");
        accept.setDaemon(true);
        accept.start();
    }

    public static StandInPushServer start(File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> messages = new ArrayList<>();
        if (data.has("messages")) {
            for (JsonElement message : data.getAsJsonArray("messages")) {
                messages.add(message.getAsString());
            }
        }
        return new StandInPushServer(data.has("port") ? data.get("port").getAsInt() : 0, messages);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The frames the clients sent, in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** Sends a message to every registered client; the number of clients it reached. */
    public int post(String xml) {
        int sent = 0;
        for (DataOutputStream out : registered) {
            if (send(out, xml)) {
                sent++;
            }
        }
        return sent;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                sockets.add(socket);
                Thread client = new Thread(() -> serve(socket), "stand-in-push-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                String xml = new String(frame, StandardCharsets.UTF_8);
                received.add(xml);
                if (xml.startsWith("<Register>")) {
                    if (!registered.contains(out)) {
                        registered.add(out);
                    }
                    List<String> messages;
                    synchronized (pending) {
                        messages = new ArrayList<>(pending);
                        pending.clear();
                    }
                    for (String message : messages) {
                        send(out, message);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client left
        } finally {
            registered.remove(out);
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static boolean send(DataOutputStream out, String xml) {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            try {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
