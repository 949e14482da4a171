package com.beldevo.push;

import android.content.Context;
import android.content.Intent;

import com.beldevo.launch.LaunchApplication;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import unnamed.AdMessage;
import unnamed.AppLog;
import unnamed.DevAlarmMessage;
import unnamed.PushCallback;
import unnamed.ServiceStarter;
import unnamed.XmlMessageParser;

/**
 * The link to the push server, run by PushMessageService (its PushCallback).
 * <p>
 * A TCP connection to the callback's address ("host:port"). Every frame, both ways, is a 4-byte
 * big-endian length followed by that many bytes of UTF-8 XML. Once connected the client registers:
 * {@code <Register><clientId/><appName/><appKey/><sessionKey/><userKey/><alias type=""/><tags><tag/></tags>
 * <devices><device><devId/><devName/></device></devices></Register>}; the server then sends
 * {@code <DevAlarm>} alarms and {@code <ADMsg>} announcements, which reach the callback on the
 * client's reader thread. Frames of other types and malformed XML are dropped. checkConnection()
 * sends {@code <Heart/>} on an open link and opens a lost one.
 */
public class PushClient {
    private static final String TAG = "PushClient";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /** A frame longer than this ends the link. */
    private static final int MAX_FRAME = 1 << 20;
    private static final PushClient INSTANCE = new PushClient();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "push-client");
        t.setDaemon(true);
        return t;
    });
    private PushCallback callback;
    private String address = "";
    private String clientId = "";
    private String appName = "";
    private String aliasType = "";
    private String alias = "";
    private List<String> tags = new ArrayList<>();
    private String userKey = "";
    private long heartSeconds = 60;
    private boolean heartOnExit;
    private int state = STATE_DISCONNECTED;
    private Socket socket;
    private DataOutputStream out;

    public static PushClient getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the client up for the service and opens the link.
     */
    public void init(Context context, PushCallback callback, String address, String clientId, String appName) {
        synchronized (this) {
            this.callback = callback;
            this.address = address == null ? "" : address;
            this.clientId = clientId == null ? "" : clientId;
            this.appName = appName == null ? "" : appName;
        }
        connect();
    }

    /**
     * Starts the push service, which sets the client up with the login then stored; when the
     * service already runs, only the link is opened again.
     */
    public void restart() {
        if (PushMessageService.getInstance() != null) {
            connect();
            return;
        }
        Context context = LaunchApplication.getInstance();
        ServiceStarter.start(context, new Intent(context, PushMessageService.class).putExtra("isStartFromFroeground", true));
    }

    /**
     * Closes the link, e.g. before the push side is set up for another user.
     */
    public void reset() {
        stop();
    }

    /**
     * Opens the link unless it is open or opening; does nothing before init or after release.
     */
    public synchronized void connect() {
        if (callback == null || state != STATE_DISCONNECTED) {
            return;
        }
        setState(STATE_CONNECTING);
        worker.execute(this::open);
    }

    public void disconnect() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
            out = null;
            if (state == STATE_DISCONNECTED) {
                return;
            }
            setState(STATE_DISCONNECTED);
        }
        close(s);
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void stop() {
        disconnect();
    }

    /**
     * Closes the link and forgets the service; a later init sets the client up again.
     */
    public void release(Context context) {
        disconnect();
        synchronized (this) {
            callback = null;
        }
    }

    /**
     * The heartbeat: on an open link a heart frame, else the link is opened again.
     */
    public void checkConnection() {
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                connect();
                return;
            }
        }
        send("<Heart/>");
    }

    /**
     * Asks for the alarms of these devices. enableState is 1 for alarms on; scheduleEnable lets
     * the devices' push schedules apply. False when the link is not open.
     */
    public boolean sendMessages(ArrayList<XmlMessageParser.Channel> xmlChannels, int enableState, boolean scheduleEnable) {
        StringBuilder xml = new StringBuilder("<Subscribe enable=\"").append(enableState)
                .append("\" schedule=\"").append(scheduleEnable).append("\">");
        appendDevices(xml, xmlChannels);
        return send(xml.append("</Subscribe>").toString());
    }

    public void setAlias(String type, String alias) {
        synchronized (this) {
            this.aliasType = type == null ? "" : type;
            this.alias = alias == null ? "" : alias;
        }
        register();
    }

    public void setTags(ArrayList<String> tags) {
        synchronized (this) {
            this.tags = tags == null ? new ArrayList<>() : new ArrayList<>(tags);
        }
        register();
    }

    public void setUserKey(String key) {
        synchronized (this) {
            userKey = key == null ? "" : key;
        }
        register();
    }

    /**
     * The heartbeat period (PushNotifyService); isWind keeps it beating while the app is in the
     * background.
     */
    public synchronized void setHeartTime(long second, boolean isWind) {
        heartSeconds = second > 0 ? second : 60;
        heartOnExit = isWind;
    }

    public synchronized long getHeartTime() {
        return heartSeconds;
    }

    public synchronized boolean isHeartOnExit() {
        return heartOnExit;
    }

    public synchronized boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    private void setState(int newState) {
        state = newState;
        PushCallback cb = callback;
        if (cb != null) {
            cb.onConnectionState(newState);
        }
    }

    private void open() {
        PushCallback cb;
        synchronized (this) {
            cb = callback;
            if (cb == null || state != STATE_CONNECTING) {
                return;
            }
        }
        String target = cb.getPath() == null ? address : cb.getPath();
        Socket s = new Socket();
        try {
            int colon = target.lastIndexOf(':');
            s.connect(new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1))), 10000);
            synchronized (this) {
                if (state != STATE_CONNECTING) {
                    close(s);
                    return;
                }
                socket = s;
                out = new DataOutputStream(s.getOutputStream());
                setState(STATE_CONNECTED);
            }
        } catch (IOException | RuntimeException e) {
            AppLog.warn(TAG, "cannot reach the push server " + target + ": " + e);
            close(s);
            synchronized (this) {
                if (state == STATE_CONNECTING) {
                    setState(STATE_DISCONNECTED);
                }
            }
            return;
        }
        register();
        read(s, cb);
    }

    /**
     * Reads the server's frames until the link ends.
     */
    private void read(Socket s, PushCallback cb) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > MAX_FRAME) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                dispatch(new String(frame, StandardCharsets.UTF_8), cb);
            }
        } catch (IOException e) {
            AppLog.info(TAG, "push link ended: " + e.getMessage());
        }
        synchronized (this) {
            if (socket == s) {
                socket = null;
                out = null;
                setState(STATE_DISCONNECTED);
            }
        }
        close(s);
    }

    private static void dispatch(String xml, PushCallback cb) {
        XmlMessageParser.XmlMessageHandler type = new XmlMessageParser.XmlMessageHandler();
        if (!parse(xml, type)) {
            AppLog.warn(TAG, "malformed push message dropped");
            return;
        }
        if (type.messageType.equals("DevAlarm")) {
            DevAlarmMessage alarm = new DevAlarmMessage();
            if (parse(xml, alarm)) {
                alarm.xml = xml;
                cb.onPushMessage(alarm);
            }
        } else if (type.messageType.equals("ADMsg")) {
            AdMessage ad = new AdMessage();
            if (parse(xml, ad)) {
                ad.xml = xml;
                cb.onPushNotification(ad);
            }
        }
    }

    /**
     * Parses with external entities off, as MainActivity parses notification extras; false for
     * malformed XML.
     */
    private static boolean parse(String xml, DefaultHandler handler) {
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
            return true;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            return false;
        }
    }

    /**
     * Sends the registration on an open link; a later one replaces the earlier at the server.
     */
    private void register() {
        PushCallback cb;
        StringBuilder xml = new StringBuilder("<Register>");
        synchronized (this) {
            cb = callback;
            if (cb == null || state != STATE_CONNECTED) {
                return;
            }
            element(xml, "clientId", clientId);
            element(xml, "appName", appName);
            element(xml, "userKey", userKey);
            xml.append("<alias type=\"").append(escape(aliasType)).append("\">").append(escape(alias)).append("</alias><tags>");
            for (String tag : tags) {
                element(xml, "tag", tag);
            }
            xml.append("</tags>");
        }
        element(xml, "appKey", cb.getAppKey());
        element(xml, "sessionKey", cb.getSessionKey());
        appendDevices(xml, cb.getEnabledChannels());
        send(xml.append("</Register>").toString());
    }

    private static void appendDevices(StringBuilder xml, List<XmlMessageParser.Channel> channels) {
        xml.append("<devices>");
        if (channels != null) {
            for (XmlMessageParser.Channel channel : channels) {
                xml.append("<device>");
                element(xml, "devId", channel.getDeviceId());
                element(xml, "devName", channel.getDeviceName());
                xml.append("</device>");
            }
        }
        xml.append("</devices>");
    }

    private boolean send(String xml) {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            if (out == null) {
                return false;
            }
            try {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
                return true;
            } catch (IOException e) {
                AppLog.warn(TAG, "push send failed: " + e.getMessage());
                return false;
            }
        }
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
            // closing a link that already failed
        }
    }
}
