/*
 * open connects and starts a daemon reader thread. readLoop decides on every pass whether to read
 * into the server's receive buffer (when this is the server's current session) or into a small
 * local array. The connected and closed flags are shared between the caller's thread and the
 * reader. Sends are synchronized and report failure as false rather than throwing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A TCP connection from a device session (ServerBase) to its device. A reader thread puts what
 * arrives into the session's receive buffer (the session's own buffer for an extra session) and
 * calls onSessionData; when the device closes the connection or it fails, the session hears
 * onSocketDisconnect(false, -2). close() ends it without that call.
 */
public class StreamSession {
    /**
     * Size of the array getBuffer exposes; OWN_READ_SIZE caps each read made while this is not the
     * server's current session.
     */
    private static final int OWN_BUFFER_SIZE = 51200;
    private static final int OWN_READ_SIZE = 100;

    protected final ServerBase server;
    protected final long token;
    private Socket socket;
    private OutputStream output;
    private volatile boolean connected = false;
    private volatile boolean closed = false;
    private final byte[] buffer = new byte[OWN_BUFFER_SIZE];
    /**
     * Kept for whoever uses getBuffer; readLoop neither reads nor moves them. Volatile so a value
     * set on one thread is seen on another.
     */
    private volatile int readPos = 0;
    private volatile int writePos = 0;

    public StreamSession(ServerBase server, long token) {
        this.server = server;
        this.token = token;
    }

    /** Connects to address:port (port as text) and starts reading; false when it fails. */
    public boolean connect(String address, String port) {
        try {
            // Surrounding spaces are dropped, so " 8000 " gives port 8000; text that is not a
            // number gives false.
            return open(address, Integer.parseInt(port.trim()));
        } catch (NumberFormatException e) {
            AppLog.e("StreamSession", "bad port " + port);
            return false;
        }
    }

    /** A direct session cannot go through a link server: -1. */
    public int connectLink(String address, String linkHost, int linkPort) {
        return -1;
    }

    protected boolean open(String host, int port) {
        Socket s = new Socket();
        try {
            s.setTcpNoDelay(true);
            // connectTimeout is multiplied by 1000, so it is in seconds: 5 gives a 5000 ms limit.
            // IllegalArgumentException covers a port outside 0-65535 or a negative timeout.
            s.connect(new InetSocketAddress(host, port), GlobalUnit.connectTimeout * 1000);
            // socket and output are set only after the connect succeeds, so after a failed open
            // sendBytes and shutdown find nothing to use.
            socket = s;
            output = s.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            AppLog.e("StreamSession", "connect " + host + ":" + port + " failed: " + e);
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        connected = true;
        final InputStream input;
        try {
            input = s.getInputStream();
        } catch (IOException e) {
            // close, not shutdown, so closed is set and this failure ends with false, without a
            // disconnect report.
            close();
            return false;
        }
        Thread reader = new Thread(() -> readLoop(input), "StreamSession " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void readLoop(InputStream input) {
        byte[] own = new byte[OWN_READ_SIZE];
        try {
            while (!closed) {
                int count;
                // Checked on every pass, so the target changes between reads when the server
                // switches its current session.
                if (server.m_currentSession == this) {
                    byte[] target = server.getReceiveBuffer();
                    if (target == null) {
                        break;
                    }
                    int at = server.getWritePos();
                    // Reads at the server's write position, up to the smaller of the array length
                    // and m_iBufferSize. With 1000 bytes, m_iBufferSize 800 and position 300, at
                    // most 500 bytes are read.
                    count = input.read(target, at, Math.min(target.length, server.m_iBufferSize) - at);
                    if (count < 0) {
                        break;
                    }
                    server.onSessionData(this, target, count);
                } else {
                    count = input.read(own, 0, own.length);
                    if (count < 0) {
                        break;
                    }
                    server.onSessionData(this, own, count);
                }
            }
        } catch (IOException e) {
            // close() closes the socket, which makes a blocked read throw; with closed set, that
            // is expected and not logged.
            if (!closed) {
                AppLog.e("StreamSession", "read failed: " + e);
            }
        } catch (RuntimeException e) {
            // An exception from onSessionData also ends the loop and is reported as a disconnect.
            AppLog.e("StreamSession", "data handling failed: " + e);
        }
        // Read before shutdown, which clears connected but never sets closed, so only an end the
        // caller did not ask for reaches onSocketDisconnect.
        boolean wasClosed = closed;
        shutdown();
        if (!wasClosed) {
            server.onSocketDisconnect(false, -2);
        }
    }

    public boolean isConnected() {
        return connected && !closed;
    }

    /** Ends the connection; the session is not told. */
    public void close() {
        // Set before the socket is closed so the reader sees it when its read fails.
        closed = true;
        shutdown();
    }

    private void shutdown() {
        connected = false;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Sends a text whose characters are bytes (ISO-8859-1), as the packet builders make them. */
    public boolean sendString(String data) {
        if (data == null) {
            return false;
        }
        // Characters 0-255 become one byte each; any other character becomes '?'.
        byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        return sendBytes(bytes, bytes.length);
    }

    /**
     * synchronized so packets from different threads do not interleave. Each write is flushed at
     * once, and an IOException gives false without closing the session.
     */
    public synchronized boolean sendBytes(byte[] data, int length) {
        if (!isConnected() || output == null) {
            return false;
        }
        try {
            output.write(data, 0, length);
            output.flush();
            return true;
        } catch (IOException e) {
            AppLog.e("StreamSession", "send failed: " + e);
            return false;
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getReadPos() {
        return readPos;
    }

    public void setReadPos(int pos) {
        readPos = pos;
    }

    public int getWritePos() {
        return writePos;
    }

    public void setWritePos(int pos) {
        writePos = pos;
    }
}
