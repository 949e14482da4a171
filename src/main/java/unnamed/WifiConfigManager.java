package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.beldevo.devicemanager.doorbell.bean.DoorbellDevice;
import com.beldevo.launch.LaunchApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives a doorbell the Wi-Fi network it is to join (setWifi), through the hotspot the doorbell
 * opens while it has none. The phone joins the hotspot (startConfig asks the system to join it
 * from Android Q on; connectDevice is for a phone the user has put on it), opens a socket to the
 * doorbell at the hotspot's gateway, port DEFAULT_PORT or the setting "doorbell.config.port", and
 * talks JSON lines:
 * <pre>
 * app: {"cmd":"hello"}   doorbell: {"cmd":"hello","sn":..,"activated":bool,"pwdLevel":n,"administrator":..}
 * app: {"cmd":"wifi","ssid":..,"password":..,"cloud":bool}   doorbell: {"cmd":"wifi","result":n,"band":..}
 * </pre>
 * The listener hears, on the main thread, onNotifyMsg with 1001 (joining the hotspot), 1002
 * (configuring), the doorbell's result (0 joined; 5 the network's band is not one it takes, the band
 * in getFrequencyBand; 6 wrong password; 7 network not found; 8 no internet there), 1006 (the
 * connection broke) or 1007 (the doorbell could not be reached or did not answer); and
 * onDataReceived(1008, DeviceCapability) when the doorbell must be activated before it takes a
 * network.
 */
public class WifiConfigManager {
    public static final int DEFAULT_PORT = 8899;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 30000;
    private static final WifiConfigManager INSTANCE = new WifiConfigManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "WifiConfigManager");
        thread.setDaemon(true);
        return thread;
    });
    /** Counts the configurations; answers of an earlier one are dropped. */
    private final AtomicInteger session = new AtomicInteger();
    private volatile boolean configuring;
    /** The doorbell in manual add, while it is the one being added. */
    private volatile DoorbellDevice manualDevice;
    private volatile String ssid = "";
    private volatile String password = "";
    private volatile String frequencyBand = "";
    private ConfigListener listener;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private Socket socket;
    private ConnectivityManager.NetworkCallback hotspotCallback;

    public interface ConfigListener {
        void onDataReceived(int msg, Object info);

        void onNotifyMsg(int msg);
    }

    public static WifiConfigManager getInstance() {
        return INSTANCE;
    }

    /** Back to the start: no configuration running, not in manual add. */
    public void init() {
        stopSocket();
        manualDevice = null;
    }

    /** The network the doorbell is to join. */
    public void setWifi(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    /** Makes the doorbell the one being added (DeviceManager's current device). */
    public void setDevice(DoorbellDevice device) {
        DeviceManager.INSTANCE.setCurrentDevice(device);
    }

    /**
     * Manual add of the doorbell being added: it has had its Wi-Fi, but the cloud has not seen it
     * register yet. It ends when another doorbell is being added.
     */
    public void setManualAdd(boolean manualAdd) {
        manualDevice = manualAdd ? DeviceManager.INSTANCE.getCurrentDevice() : null;
    }

    public boolean isManualAdd() {
        return manualDevice != null && manualDevice == DeviceManager.INSTANCE.getCurrentDevice();
    }

    public boolean isConfiguring() {
        return configuring;
    }

    /** A signed-in user adds the doorbell to the account; otherwise it only gets the network. */
    public boolean isAddToCloud() {
        return PrefsReader.getBoolean("isLogin", false);
    }

    /** The band of the network the doorbell refused (result 5). */
    public String getFrequencyBand() {
        return frequencyBand;
    }

    public synchronized void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    public synchronized void removeListener(ConfigListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /** The screen whose context asks the system for the hotspot. */
    public void bindActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /** Joins the doorbell's hotspot unless the phone is on it already, then configures. */
    public void startConfig(DoorbellDevice device) {
        int id = restart();
        String hotspot = device.getWifiName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || (hotspot != null && hotspot.equals(WifiUtil.getConnectedSsid()))) {
            // below Q the user has put the phone on the hotspot
            worker.execute(() -> configure(id));
            return;
        }
        notifyMsg(id, 1001);
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(new WifiNetworkSpecifier.Builder()
                        .setSsid(hotspot == null ? "" : hotspot)
                        .setWpa2Passphrase(device.getWifiPassword())
                        .build())
                .build();
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                manager.bindProcessToNetwork(network);
                worker.execute(() -> configure(id));
            }

            @Override
            public void onUnavailable() {
                notifyMsg(id, 1007);
            }
        };
        synchronized (this) {
            hotspotCallback = callback;
        }
        manager.requestNetwork(request, callback);
    }

    /** Configures over the hotspot the phone is on. */
    public void connectDevice(DoorbellDevice device) {
        int id = restart();
        worker.execute(() -> configure(id));
    }

    /** Ends the running configuration: its socket closes and nothing more is reported. */
    public void stopSocket() {
        configuring = false;
        session.incrementAndGet();
        closeSocket();
        releaseHotspot();
    }

    private int restart() {
        stopSocket();
        configuring = true;
        return session.get();
    }

    private void configure(int id) {
        Socket connection = new Socket();
        synchronized (this) {
            if (id != session.get()) {
                return;
            }
            socket = connection;
        }
        try {
            int port = Integer.getInteger("doorbell.config.port", DEFAULT_PORT);
            connection.connect(new InetSocketAddress(gateway(), port), CONNECT_TIMEOUT);
            connection.setSoTimeout(READ_TIMEOUT);
        } catch (IOException e) {
            AppLog.warn("WifiConfigManager", "doorbell not reached: " + e);
            notifyMsg(id, 1007);
            close(connection);
            if (id == session.get()) {
                releaseHotspot();
            }
            return;
        }
        notifyMsg(id, 1002);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = connection.getOutputStream();
            JsonObject hello = new JsonObject();
            hello.addProperty("cmd", "hello");
            JsonObject device = exchange(in, out, hello);
            if (!device.get("activated").getAsBoolean()) {
                DeviceCapability capability = new DeviceCapability(device.get("pwdLevel").getAsInt(),
                        device.get("administrator").getAsString().getBytes(StandardCharsets.UTF_8));
                mainHandler.post(() -> {
                    ConfigListener current = currentListener(id);
                    if (current != null) {
                        current.onDataReceived(1008, capability);
                    }
                });
                return;
            }
            JsonObject wifi = new JsonObject();
            wifi.addProperty("cmd", "wifi");
            wifi.addProperty("ssid", ssid);
            wifi.addProperty("password", password);
            wifi.addProperty("cloud", isAddToCloud());
            JsonObject result = exchange(in, out, wifi);
            frequencyBand = result.has("band") ? result.get("band").getAsString() : "";
            notifyMsg(id, result.get("result").getAsInt());
        } catch (SocketTimeoutException e) {
            notifyMsg(id, 1007);
        } catch (IOException | RuntimeException e) {
            AppLog.warn("WifiConfigManager", "doorbell connection broke: " + e);
            notifyMsg(id, 1006);
        } finally {
            close(connection);
            if (id == session.get()) {
                releaseHotspot();
            }
        }
    }

    private static JsonObject exchange(BufferedReader in, OutputStream out, JsonObject request) throws IOException {
        out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        String line = in.readLine();
        if (line == null) {
            throw new IOException("closed by the doorbell");
        }
        return JsonParser.parseString(line).getAsJsonObject();
    }

    /** The hotspot's gateway, where the doorbell listens. */
    private InetAddress gateway() throws IOException {
        WifiManager manager = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int address = manager == null || manager.getDhcpInfo() == null ? 0 : manager.getDhcpInfo().gateway;
        if (address == 0) {
            throw new IOException("no gateway on the Wi-Fi network");
        }
        return InetAddress.getByAddress(new byte[]{(byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)});
    }

    private void notifyMsg(int id, int msg) {
        mainHandler.post(() -> {
            ConfigListener current = currentListener(id);
            if (current != null) {
                current.onNotifyMsg(msg);
            }
        });
    }

    private synchronized ConfigListener currentListener(int id) {
        return id == session.get() ? listener : null;
    }

    private void closeSocket() {
        Socket current;
        synchronized (this) {
            current = socket;
        }
        if (current != null) {
            close(current);
        }
    }

    private void close(Socket connection) {
        synchronized (this) {
            if (socket == connection) {
                socket = null;
            }
        }
        try {
            connection.close();
        } catch (IOException ignored) {
        }
    }

    /** Lets the phone leave the doorbell's hotspot it was asked to join. */
    private void releaseHotspot() {
        ConnectivityManager.NetworkCallback callback;
        synchronized (this) {
            callback = hotspotCallback;
            hotspotCallback = null;
        }
        if (callback != null) {
            ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.bindProcessToNetwork(null);
            manager.unregisterNetworkCallback(callback);
        }
    }

    private Context context() {
        Activity current = activity.get();
        return current != null ? current : LaunchApplication.getInstance();
    }
}
