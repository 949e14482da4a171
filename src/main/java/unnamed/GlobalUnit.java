/*
 * Holds the app's shared state as static fields, and static helpers that read and write those
 * fields. Startup code fills the fields: init reads resources, initScreen and setDisplaySize
 * record the display, loadAppProperties and loadWebUrl read saved preferences, and
 * applyConfigurationSize works out the usable screen size from the recorded values. The helpers
 * cover time and version strings, language fallbacks, checks of the running package name, small
 * files under the data and app folders, turning content URIs into file paths, and the default
 * channel list kept in a copy-on-write list. None of these methods synchronize; syncLock is a
 * shared monitor object that callers can lock on.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import com.comelitgroup.tvtappandroid.R;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.beldevo.base.tool.AppUtils;
import com.beldevo.base.tool.NetworkUtil;
import com.beldevo.base.tool.NetworkUtil.NetworkType;
import com.beldevo.launch.LaunchApplication;
import com.beldevo.push.PushMessageService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalUnit {
    /**
     * File names below start with a slash so they can be appended straight to a folder path such
     * as dataRootPath or the app folder.
     */
    public static String decryptKeyFile = "/SuperLivePlus_decryptKey.txt";
    public static String shareInfoFile = "/SuperLivePlus_shareinfo.txt";
    public static String pushRecordFile = "/push2_record.txt";
    public static String pushDeleteMessageFile = "/push_del_message.txt";
    public static String ignoreNotificationFile = "/Ignore_notification_list.txt";
    /**
     * Replaced in loadAppProperties by the saved "language" preference when one exists; the empty
     * string is only the value before that.
     */
    public static String language = "";
    public static String gatewayAddress = "";
    /** The (encoded) serial number of the device added last. */
    public static String lastOperation = "";
    public static int debugLevel = 1;
    public static boolean isRunning;
    public static long lastTimestamp;
    public static int maxItems = 50;
    public static int thumbHeight = 240;
    public static boolean isSoundEnabled = true;
    public static boolean isVibrateEnabled = true;
    public static boolean isNotifyEnabled = true;
    public static int loginMode = 1;
    public static boolean isOnline;
    public static boolean isSyncing;
    public static int maxRetry = 3;
    public static boolean isConnected;
    public static boolean isLandscape;
    public static boolean isTablet;
    public static int connectTimeout = 10;
    public static String defaultProfile = "default";
    public static String defaultGroup = "default";
    public static boolean isFirstRun;
    public static boolean isPaused;
    public static int colorBitDepth = 32;
    public static boolean isPortraitLocked;
    public static boolean isMuted;
    public static boolean isAutoReconnect = true;
    public static boolean isCloudEnabled;
    public static boolean isHidden;
    /**
     * Default size used until applyConfigurationSize overwrites screenWidth and screenHeight from
     * the recorded display size.
     */
    public static int screenWidth = 240;
    public static boolean isRecordEnabled = true;
    public static int screenHeight = 320;
    public static boolean isAlarmEnabled = true;
    public static boolean isDownloading;
    public static int listRefreshSec = 5;
    public static boolean isDebugMode;
    public static boolean isUpgradeNeeded;
    public static int smallerTextSize = 7;
    public static boolean isVideoEnabled = true;
    public static int smallTextSize = 9;
    public static boolean isAudioEnabled = true;
    public static int tinyTextSize = 10;
    public static int lastSelectedIndex = -1;
    public static int normalTextSize = 11;
    public static String lastDeviceId = "";
    /**
     * Raw display pixels as set by setDisplaySize; applyConfigurationSize reads these to derive
     * screenWidth and screenHeight for the current orientation.
     */
    public static int displayWidth;
    public static int mediumTextSize = 12;
    public static String osVersion = "";
    public static int displayHeight;
    public static int largeTextSize = 13;
    /**
     * Read by getVersionOffset together with appSuffix; while it is 0, loadAppProperties also
     * refreshes osVersion.
     */
    public static int appVersionCode;
    public static int maxFlags = 4095;
    public static int headerTextSize = 15;
    /**
     * Appended to the app name to form the preference file name used by loadWebUrl and saveWebUrl,
     * and split on dots as "x.y.z" by getVersionOffset, so changing it changes both.
     */
    public static String appSuffix = "";
    public static String publicIp = "";
    public static int listItemHeight = 26;
    /**
     * Filled by collectVideoFiles and ordered by sortVideoFiles; neither method clears it, so a
     * caller that collects again must clear it first or paths appear twice.
     */
    public static ArrayList<String> videoFiles = new ArrayList<>();
    public static String macAddress = "";
    /**
     * Written by updateNetworkType with the codes 0, 2, 3, 4 or 5; getNetTypeName reads netType
     * instead, not this field.
     */
    public static int networkTypeCode = 0;
    public static int titleHeight = 42;
    /**
     * Seed of nextSequenceId; each call moves it up by one before the value is returned, so the
     * first id handed out from the default is 101.
     */
    public static int idCounter = 100;
    public static boolean isSnapshotting = false;
    public static int buttonHeight = 36;
    public static DnsHelper utilHelper = new DnsHelper();
    /**
     * Base folder of PushType.txt and of the files built by createDataFile; loadAppProperties
     * replaces it with the saved "path" preference.
     */
    public static String dataRootPath = "/data";
    public static ConfigStore configStore = new ConfigStore();
    public static boolean isRecording = false;
    /**
     * Base folder for createAppFile, which puts its files under this path plus appFolderName.
     */
    public static String appDataPath = "/data";
    public static int sortOrder = 0;
    public static String filesPath = "/data";
    public static int pendingCount = 0;
    public static String cachePath = "/data";
    public static int pageIndex = 0;
    public static String sdcardPath = "/sdcard";
    public static int retryTimes = 0;
    public static int barBackgroundRes = R.color.common_bar_blue_bg;
    public static boolean isInitialized = false;
    public static String[] groupNoUseNames = new String[10];
    public static String[] groupInitNames = new String[10];
    public static byte[] macBytes = new byte[8];
    /**
     * Subtracted from the long side of the display in portrait by applyConfigurationSize, so it
     * must be set before that call.
     */
    public static int statusBarHeight = 0;
    public static String appFolderName = "SuperLivePlus";
    /** Folders of the app's own files (saved searches). */
    public static FileConfig fileConfig = new FileConfig();
    public static String backupFileName = "/SuperLivePlus_backup.txt";
    public static String backupNewFileName = "/SuperLivePlus_backup_new.txt";
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.beldevo.superliveplus";
    /** The update server (UpdateConfig): the app's new versions are downloaded from it. */
    public static String updateServerUrl = "https://update.relay.example";
    /** The release channel the update server is asked for. */
    public static String updateChannel = "android";
    /** Folder of the app's folder (dataRootPath) that downloads land in. */
    public static String downloadDir = "Download";
    public static String defaultChsBackupFile = "/SuperLivePlus_defaultchsbackup.txt";
    public static boolean isTcpEnabled = true;
    public static String lastLoginName = "";
    /**
     * Standard platform density buckets in dots per inch, from low density up to extra-extra-high.
     */
    public static int ldpiDensity = 120;
    public static int mdpiDensity = 160;
    public static int tvdpiDensity = 213;
    public static int hdpiDensity = 240;
    public static int xhdpiDensity = 320;
    public static int xxhdpiDensity = 480;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static boolean isNatEnabled = false;
    public static String natServerAddress = "nat.relay.example:8989";
    public static boolean isUdpEnabled = true;
    public static List<ServerInfo.ServerEntry> serverList = new ArrayList<>();
    public static String serverIp = "";
    public static String primaryServerAddress = "c2020.relay.example:7968";
    public static String backupServerAddress = "c2020.relay.example:7968";
    public static String accountName = "";
    public static String accountPassword = "";
    public static String logServerUrl = "https://app-log.relay.example:443";
    public static String logToken = "";
    public static String pushServerAddress = "c2020.relay.example:7968";
    public static String webServerAddress = "c2020.relay.example:7968";
    /**
     * Shared monitor object; nothing in this class locks on it, so it only orders code that
     * synchronizes on it elsewhere.
     */
    public static Object syncLock = new Object();
    public static String natSettingName = "natsetting";
    public static String natSettingKey = "YOUR_SETTING_PASSWORD";
    public static String pushSettingName = "pushsetting";
    public static String pushSettingKey = "YOUR_SETTING_PASSWORD";
    public static String webSettingName = "websetting";
    public static String webSettingKey = "YOUR_SETTING_PASSWORD";
    public static String nat2SettingName = "nat2setting";
    public static String nat2SettingKey = "YOUR_SETTING_PASSWORD";
    public static String httpSettingName = "httpsetting";
    public static String httpSettingKey = "YOUR_SETTING_PASSWORD";
    public static String httpServerUrl = "http://m.relay.example:8130";
    public static String webUrlKey = "web_url";
    public static int lastError = 0;
    public static int errorCount = 0;
    public static boolean isNetworkReady = false;
    public static String localIp = "";
    public static int[] priorityOrder = {5, 4, 1, 2, 3};
    public static boolean isPlaybackOpen = false;
    public static boolean isSearchOpen = false;
    public static boolean isPtzOpen = false;
    public static boolean isAutoPlay = true;
    public static boolean isTalkOpen = false;
    public static boolean isShowTitle = true;
    public static boolean isGuestLogin = false;
    public static boolean isShowChannelName = true;
    public static String uiStyle = "UI1A";
    public static boolean isHardDecode = true;
    public static boolean isLowBandwidth = false;
    /**
     * Read by getNetTypeName, which maps 1, 3, 4 and 5 to names and anything else to an empty
     * string.
     */
    public static int netType = 0;
    public static String deviceToken = "";
    public static String languageCode = "0x0409";
    public static int streamType = 1;
    // live view: the main stream ("very clear") for the selected window, the window count, what
    // the live view plays at start (0 one window, 1 a favorite group, 2 one device, 3 the saved
    // channels), and how a snapshot is taken (every playing window, or captureWindowCount)
    public static boolean useMainStream = false;
    public static int liveWindowCount = 1;
    public static int liveStartMode = 3;
    public static String startFavoriteGroup = "0";
    public static String startPreviewAddress = "";
    public static String pendingPreviewAddress = "";
    public static boolean holdLiveRequests = false;
    public static boolean recordTipConfirmed = false;
    public static boolean captureAllWindows = true;
    public static int captureWindowCount = 1;
    // whether the devices that lost their connection connect again by themselves, and the task
    // of the main screen that connects them
    public static boolean autoConnect = true;
    public static java.util.TimerTask autoConnectTask;
    // side menu: the login header, the remote settings entry and whether the services entry shows
    public static boolean isStartupDone = false;
    public static boolean isVideoAuto = true;
    public static boolean isRefreshing = false;
    public static String lastServerAddress = "";
    public static boolean isPushRegistered = false;
    public static boolean isPushBound = false;
    /** Set when this build runs without its push service (PushMessageService then does nothing). */
    public static boolean pushDisabled = false;
    public static boolean isCloudLogin = false;
    public static boolean isQrLogin = false;
    public static boolean isShareLogin = false;
    public static boolean isAutoLogin = false;
    public static boolean isRememberPassword = false;
    public static boolean isOfflineMode = false;
    public static boolean isShowAlarm = true;
    public static boolean isShowPlayback = true;
    public static boolean isShowRemoteSetting = true;
    public static boolean isShowShare = true;
    public static boolean isSyncFailed = false;
    /**
     * These three flags are checked together by isAllServerSynced, which reports success only when
     * each is true.
     */
    public static boolean finishSynAccountDevList = false;
    public static boolean finishSyncServerList = false;
    public static boolean finishSynShareDevList = false;
    public static String syncErrorMessage = "";
    public static boolean isSyncTimeout = false;
    public static boolean isInBackground = false;
    public static boolean isLocked = false;
    public static String lastPushMessage = "";
    // Brightens the pressed view's background and restores it on release
    public static final View.OnTouchListener colorFilterTouchListener = new View.OnTouchListener() {
        // Color matrix with 10 on the red, green, blue and alpha diagonal: each channel is
        // multiplied by ten and clamped at 255, so a red value of 20 becomes 200 while pressed.
        private final float[] pressedMatrix = {10.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10.0f, 0.0f};
        // Identity color matrix: every channel passes through unchanged, so applying it on release
        // undoes the pressed brightening.
        private final float[] normalMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Action 0 is the platform's ACTION_DOWN and 1 is ACTION_UP; other actions leave the
            // current filter in place.
            if (event.getAction() == 0) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(this.pressedMatrix));
                v.setBackgroundDrawable(v.getBackground());
            } else if (event.getAction() == 1) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(this.normalMatrix));
                v.setBackgroundDrawable(v.getBackground());
            }
            // Returning false leaves the event unconsumed, so the view's own click and press
            // handling still runs after the filter is set.
            return false;
        }
    };
    /**
     * Copy-on-write so readers can iterate the default channels while another thread replaces
     * them; setDefaultChannelList, clearDefaultChannels and getDefaultChannelList are its only
     * accessors here.
     */
    public static CopyOnWriteArrayList<ChannelInfo> channelList = new CopyOnWriteArrayList<>();

    /**
     * Value holder mapped by Gson from JSON with the keys "version", "encryState" and "value";
     * when a key is missing the field keeps its initializer, 0 for encryState and an empty string
     * for value.
     */
    public static class VersionedValue {
        @SerializedName("version")
        public String version;
        @SerializedName("encryState")
        public int encryState = 0;
        @SerializedName("value")
        public String value = "";
    }

    /**
     * Builds the local time as 24-hour zero-padded hours, minutes and seconds joined by the
     * separator, for example 3:05:09 in the afternoon with ":" gives "15:05:09".
     */
    public static final String getTimeString(String separator) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(new Date());
        // HOUR runs 0 to 11, so 12 is added when AM_PM is 1 (afternoon) to reach 24-hour form;
        // noon gives 0 + 12 = 12 and midnight stays 0.
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        if (calendar.get(Calendar.AM_PM) == 1) {
            hour += 12;
        }
        return new StringBuffer().append(hour < 10 ? "0" : "").append(hour).append(separator).append(minute < 10 ? "0" : "")
                .append(minute).append(separator).append(second >= 10 ? "" : "0").append(second).toString();
    }

    /**
     * Builds the local date as the four-digit year, then the zero-padded month and day joined by
     * the separator.
     */
    public static final String getDateString(String separator) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the + 1; month 3 and day 7 become "03" and "07".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new StringBuffer().append(year).append(separator).append(month < 10 ? "0" : "").append(month).append(separator)
                .append(day >= 10 ? "" : "0").append(day).toString();
    }

    /**
     * Gives the status bar height as the top inset only when the saved "CutoutTop" preference is
     * on and the device has a display cutout; otherwise 0.
     */
    public static int getCutoutTop() {
        return PrefsReader.getBoolean("CutoutTop", false) && CutoutChecker.hasCutout() ? ScreenUtils.getStatusBarHeight() : 0;
    }

    public static void loadWebUrl(Context context) {
        // Keeps the current httpServerUrl as the default, so with nothing saved the field is left
        // as it was.
        httpServerUrl = context.getSharedPreferences(context.getString(R.string.app_name) + appSuffix, 0).getString(webUrlKey, httpServerUrl);
    }

    /**
     * Saving only writes the preference asynchronously through apply; httpServerUrl itself stays
     * unchanged until loadWebUrl is called again.
     */
    public static void saveWebUrl(Context context, String url) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name) + appSuffix, 0).edit();
        editor.putString(webUrlKey, url);
        editor.apply();
    }

    /**
     * Fills all ten slots of groupNoUseNames from string resources; the array is created with
     * exactly ten entries, so the indexes 0 to 9 always fit.
     */
    public static void initGroupNoUseNames(Context pContext) {
        groupNoUseNames[0] = pContext.getString(R.string.No_Use_Group1);
        groupNoUseNames[1] = pContext.getString(R.string.No_Use_Group2);
        groupNoUseNames[2] = pContext.getString(R.string.No_Use_Group3);
        groupNoUseNames[3] = pContext.getString(R.string.No_Use_Group4);
        groupNoUseNames[4] = pContext.getString(R.string.No_Use_Group5);
        groupNoUseNames[5] = pContext.getString(R.string.No_Use_Group6);
        groupNoUseNames[6] = pContext.getString(R.string.No_Use_Group7);
        groupNoUseNames[7] = pContext.getString(R.string.No_Use_Group8);
        groupNoUseNames[8] = pContext.getString(R.string.No_Use_Group9);
        groupNoUseNames[9] = pContext.getString(R.string.No_Use_Group10);
    }

    /**
     * Fills the ten slots with fixed keys that do not depend on locale, unlike
     * initGroupNoUseNames.
     */
    public static void initGroupInitNames() {
        groupInitNames[0] = "GroupInitName1";
        groupInitNames[1] = "GroupInitName2";
        groupInitNames[2] = "GroupInitName3";
        groupInitNames[3] = "GroupInitName4";
        groupInitNames[4] = "GroupInitName5";
        groupInitNames[5] = "GroupInitName6";
        groupInitNames[6] = "GroupInitName7";
        groupInitNames[7] = "GroupInitName8";
        groupInitNames[8] = "GroupInitName9";
        groupInitNames[9] = "GroupInitName10";
    }

    /**
     * True only when the running package name equals this fixed id; the other package checks below
     * work the same way, each against its own id.
     */
    public static boolean isComelitApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.comelitgroup.tvtappandroid");
    }

    public static boolean isLoggedIn() {
        return PrefsReader.getBoolean("isLogin", false);
    }

    /**
     * Joins the default locale's language and country with a dash, for example "en-US"; a locale
     * without a country gives a trailing dash such as "en-".
     */
    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        return formatString("%s-%s", locale.getLanguage(), locale.getCountry());
    }

    /**
     * Returns the language unchanged when it is in the supported list and "en" otherwise,
     * including for null, since equals(null) is false.
     */
    public static String toSupportedLanguage(String language) {
        String[] languages = new String[]{"ar", "de", "en", "es", "fr", "he", "hu", "it", "iw", "nb", "nl", "pt", "ru", "tr"};
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                // Hebrew can arrive as "he" or "iw"; both come out as "iw", the code Java's Locale
                // uses for Hebrew.
                if (language.equals("he")) {
                    language = "iw";
                }
                return language;
            }
        }
        return "en";
    }

    /**
     * Narrower fallback set than toSupportedLanguage: anything outside these five codes, null
     * included, becomes "en".
     */
    public static String toBasicLanguage(String language) {
        String[] languages = new String[]{"en", "es", "fr", "it", "nl"};
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                return language;
            }
        }
        return "en";
    }

    /**
     * Same fallback as toBasicLanguage with German and Portuguese added.
     */
    public static String toExtendedLanguage(String language) {
        String[] languages = new String[]{"en", "es", "fr", "it", "nl", "de", "pt"};
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                return language;
            }
        }
        return "en";
    }

    /**
     * Same fallback pattern for a different set of six codes, logging the input and which result
     * was chosen.
     */
    public static String getIT20Language(String language) {
        Log.i("@@-->", "getIT20Language  language:" + language);
        String[] languages = new String[]{"de", "el", "en", "es", "fr", "it"};
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                Log.i("@@-->", "getIT20Language  return language:" + language);
                return language;
            }
        }
        Log.i("@@-->", "getIT20Language  return en:");
        return "en";
    }

    /**
     * Keeps only English or Italian; every other code, null included, becomes "en".
     */
    public static String toEnglishOrItalian(String language) {
        String[] languages = new String[]{"en", "it"};
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                return language;
            }
        }
        return "en";
    }

    /**
     * Writes the bytes to html_log.txt in a fixed subfolder of the app's private files folder,
     * appending or replacing according to the flag.
     */
    public static void writeHtmlLog(Context context, byte[] content, boolean append) {
        String files_path = context.getFilesDir().getAbsolutePath();
        // Each folder level is created on its own because ensureDirExists makes just one level; if
        // any step fails the content is dropped silently.
        if (!ensureDirExists(files_path)) {
            return;
        }
        if (!ensureDirExists(files_path + "/SuperLivePlus")) {
            return;
        }
        File log_file = new File(files_path + "/SuperLivePlus/html_log.txt");
        if (!log_file.exists()) {
            try {
                if (!log_file.createNewFile()) {
                    return;
                }
            } catch (IOException e) {
                return;
            }
        }
        // Write errors are only printed; the stream is closed in finally so a failed write does
        // not leave the file open.
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(log_file, append);
            output.write(content);
        } catch (FileNotFoundException notFoundErr) {
            notFoundErr.printStackTrace();
        } catch (IOException ioErr) {
            ioErr.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException closeErr) {
                    closeErr.printStackTrace();
                }
            }
        }
    }

    public static boolean isReconnecting = false;
    public static boolean isAddingChannel = false;
    public static boolean isChannelDirty = false;
    public static boolean isLoadingMore = false;
    public static boolean isServerListSynced = false;
    /** A device is being deleted from the list: its cloud rows stay hidden meanwhile. */
    public static boolean isDeleting = false;
    /** The lite mode of the device list hides its action buttons. */
    public static boolean liteMode = false;
    /** Vertical offset (px) of the loading spinner of the device screens. */
    public static int loadingOffset = 0;
    public static QrHelper qrHelper = new QrHelper();
    public static String lastRequestId = "";
    public static long startTime;
    public static int sdkVersion;
    public static int launchCount;
    public static int launchFlag;
    public static String appName = "";
    public static String dataFileName = "/device_data.json";

    /**
     * Reads the app name and two boolean resources into the shared fields; call it before code
     * that reads appName, isAddingChannel or isCloudEnabled.
     */
    public static void init(Context context) {
        appName = context.getString(R.string.app_name);
        isAddingChannel = context.getResources().getBoolean(R.bool.tyco_panel_enabled);
        isCloudEnabled = context.getResources().getBoolean(R.bool.cloud_enabled);
    }

    public static boolean isLiteMode() {
        return liteMode;
    }

    /**
     * Counts this launch and returns the number of launches so far, this one included.
     */
    public static int getLaunchCount(Context context) {
        // Each call adds one to the stored count, so calling it twice in one launch counts that
        // launch twice.
        SharedPreferences preferences = context.getSharedPreferences("LaunchCount", 0);
        int count = preferences.getInt("count", 0) + 1;
        preferences.edit().putInt("count", count).apply();
        return count;
    }

    /**
     * Records the current display size in pixels; applyConfigurationSize must run afterwards to
     * turn it into screenWidth and screenHeight.
     */
    public static void initScreen(Activity activity) {
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        setDisplaySize(metrics.widthPixels, metrics.heightPixels);
    }

    public static void loadData(String path) {
        DeviceManager.INSTANCE.loadData(path);
    }

    /**
     * Only stores the values; screenWidth and screenHeight change only when applyConfigurationSize
     * runs.
     */
    public static void setDisplaySize(int width, int height) {
        AppLog.info("GlobalUnit", "setDisplayWidthHeight width " + width + " height " + height);
        displayWidth = width;
        displayHeight = height;
    }

    /**
     * Chooses the long or short side of the display according to orientation, so the result does
     * not depend on which way the device was held when the size was recorded.
     */
    public static void applyConfigurationSize() {
        if (ScreenUtils.isLandscape()) {
            screenWidth = Math.max(displayWidth, displayHeight);
            screenHeight = Math.min(displayWidth, displayHeight);
        } else {
            screenWidth = Math.min(displayWidth, displayHeight);
            // For a 1080 by 2340 display with a 72 px status bar, portrait gives 1080 by 2268 and
            // landscape gives 2340 by 1080.
            screenHeight = Math.max(displayWidth, displayHeight) - statusBarHeight;
        }
        Log.i("GlobalUnit",
                "GlobalUnit-SetConfigurationChangeWidth-width:" + screenWidth + ";height:" + screenHeight + ";statusbarHeigth:" + statusBarHeight);
    }

    /**
     * Formats with Locale.US so digits and separators come out the same whatever the device locale
     * is.
     */
    public static String formatString(String format, Object... pArgs) {
        return String.format(Locale.US, format, pArgs);
    }

    /**
     * Fixed US locale for the same reason as formatString, so parsing and formatting of dates does
     * not depend on the device language.
     */
    public static SimpleDateFormat newDateFormat(String pFormat) {
        return new SimpleDateFormat(pFormat, Locale.US);
    }

    // Sorts the collected video paths by file name without extension
    public static void sortVideoFiles() {
        // Exchange sort over the shared list: each position i is compared with every later j and
        // swapped when the later name sorts lower, taking quadratic time.
        if (videoFiles.size() > 1) {
            for (int i = 0; i < videoFiles.size(); i++) {
                for (int j = i + 1; j < videoFiles.size(); j++) {
                    String si = videoFiles.get(i);
                    String sj = videoFiles.get(j);
                    String nameI;
                    String nameJ;
                    // The name is the text between the last slash and the first ".avi" or ".mp4",
                    // so "/a/b/cam1.mp4" is compared as "cam1"; collectVideoFiles only adds paths
                    // containing one of these.
                    if (si.contains(".avi")) {
                        nameI = si.substring(si.lastIndexOf("/") + 1, si.indexOf(".avi"));
                    } else {
                        nameI = si.substring(si.lastIndexOf("/") + 1, si.indexOf(".mp4"));
                    }
                    if (sj.contains(".avi")) {
                        nameJ = sj.substring(sj.lastIndexOf("/") + 1, sj.indexOf(".avi"));
                    } else {
                        nameJ = sj.substring(sj.lastIndexOf("/") + 1, sj.indexOf(".mp4"));
                    }
                    if (nameI.compareTo(nameJ) > 0) {
                        videoFiles.set(i, sj);
                        videoFiles.set(j, si);
                    }
                }
            }
        }
    }

    /**
     * Walks the folder tree depth-first and appends every path that contains ".avi" or ".mp4"; a
     * folder that cannot be listed gives null and is skipped.
     */
    public static void collectVideoFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    collectVideoFiles(files[i].getAbsolutePath());
                } else {
                    String filename = files[i].getAbsolutePath();
                    if (filename.lastIndexOf(".avi") != -1 || filename.lastIndexOf(".mp4") != -1) {
                        videoFiles.add(filename);
                    }
                }
            }
        }
    }

    public static String ipFromLong(long ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 255).append(".").append((ip >> 8) & 255).append(".").append((ip >> 16) & 255).append(".").append((ip >> 24) & 255);
        return sb.toString();
    }

    /**
     * Uses only the first six bytes, each as two uppercase hex digits joined by dashes, so {0x0a,
     * 0x1b, …} starts "0A-1B"; the array must hold at least six bytes.
     */
    public static String formatMacAddress(byte[] mac) {
        String str = "";
        for (int i = 0; i < 6; i++) {
            String sTemp = Integer.toHexString(mac[i] & 255);
            if (sTemp.length() == 1) {
                sTemp = "0" + sTemp;
            }
            if (str.equals("")) {
                str = str + sTemp.toUpperCase();
            } else {
                str = str + "-" + sTemp.toUpperCase();
            }
        }
        return str;
    }

    public static boolean isComelitCcApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.comelitgroup.tvcc");
    }

    public static boolean isGodrejApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.godrej.seethrusmart");
    }

    public static boolean isIpoxApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.ipox.ipoxpro");
    }

    public static boolean isPengantaiApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.pengantai.smarteyesplus");
    }

    public static boolean isAlertVideoApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.alert360video.s");
    }

    public static boolean isVimarApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.vimar.bycamera");
    }

    public static boolean isEvisionApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.evision.epmview");
    }

    public static boolean isNvidApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.app.nvid6");
    }

    public static boolean isProvisionApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.provisiontwo.isr");
    }

    public static boolean isLumaviewApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.snapone.lumaview");
    }

    public static boolean isHoneywellApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.honeywell.hbt.hfs.hmshd");
    }

    /**
     * True when the default language is "iw", "iw_IL" or anything starting with "ar"; every other
     * language gives false.
     */
    public static Boolean isRtlLanguage() {
        String language = Locale.getDefault().getLanguage();
        return !"iw".equals(language) ? !"iw_IL".equals(language) ? Boolean.valueOf(language.startsWith("ar")) : Boolean.valueOf(true) : Boolean.valueOf(true);
    }

    /**
     * Combination of two package checks; true when either build is running.
     */
    public static boolean isUiSpecialMode() {
        return isComelitCcApp() || isAlertVideoApp();
    }

    public static boolean isSuperLiveApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.beldevo.superliveplus");
    }

    public static boolean isSuperCamApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.beldevo.supercamplus");
    }

    public static boolean isSpecotechApp() {
        return LaunchApplication.getInstance().getPackageName().equals("com.specotech.speconr");
    }

    /**
     * Returns the trimmed content of PushType.txt in dataRootPath, or an empty string when the
     * file is missing, empty or cannot be read.
     */
    public static String readPushType() {
        try {
            String file_name = dataRootPath + "/PushType.txt";
            if (new File(file_name).exists()) {
                String type_value = readFileText(file_name);
                if (type_value != null && !TextUtils.isEmpty(type_value)) {
                    // readFileText ends every line with "\r\n", so these are removed to give back
                    // the value as it was stored by writePushType.
                    type_value = type_value.replaceAll("\r\n", "");
                    return type_value;
                }
            }
        } catch (Exception eErr) {
            eErr.printStackTrace();
        }
        return "";
    }

    /**
     * Overwrites PushType.txt in dataRootPath with the given text, creating the file first if
     * needed; errors are only printed.
     */
    public static void writePushType(String pType) {
        String file_name = dataRootPath + "/PushType.txt";
        File file = new File(file_name);
        FileWriter fw = null;
        try {
            if (file.exists() || file.createNewFile()) {
                fw = new FileWriter(file_name, false);
                fw.write(pType);
            }
        } catch (IOException eErr) {
            eErr.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException closeErr) {
                    closeErr.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file line by line and returns it with "\r\n" after each line, including the
     * last one; it returns null when the file cannot be opened or read.
     */
    public static String readFileText(String fName) {
        if (fName == null && TextUtils.isEmpty(fName)) {
            return null;
        }
        FileReader fReader = null;
        BufferedReader brReader = null;
        try {
            fReader = new FileReader(fName);
            brReader = new BufferedReader(fReader);
            StringBuffer buffer = new StringBuffer();
            for (String line = brReader.readLine(); line != null; line = brReader.readLine()) {
                buffer.append(line + "\r\n");
            }
            // Closing here and again in finally is harmless because closing a reader a second time
            // has no effect.
            brReader.close();
            return buffer.toString();
        } catch (IOException eErr) {
            eErr.printStackTrace();
            return null;
        } finally {
            if (brReader != null) {
                try {
                    brReader.close();
                } catch (IOException closeErr) {
                    closeErr.printStackTrace();
                }
            }
            if (fReader != null) {
                try {
                    fReader.close();
                } catch (IOException closeErr) {
                    closeErr.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and decodes the bytes with the platform's default
     * charset; on any error it returns null.
     */
    public static String readStreamToString(InputStream in) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count = -1;
            while (true) {
                count = in.read(data);
                if (count == -1) {
                    break;
                }
                outStream.write(data, 0, count);
            }
            outStream.close();
            // The caller's stream is closed here once it has been read in full, so it cannot be
            // read again afterwards.
            in.close();
            return new String(outStream.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the choice before applying it, so restoreLandscapeState sees the same value on the
     * next launch.
     */
    public static void setLandscapeMode(Context pContext, boolean pIsLandscape) {
        saveLandscapeState(pContext, pIsLandscape);
        ScreenUtils.setLandscape(pIsLandscape);
    }

    public static boolean isTvtModeActive() {
        return ScreenUtils.isTvMode();
    }

    /**
     * Skipped entirely in tablet mode; otherwise a saved landscape choice switches ScreenUtils to
     * landscape, and both that choice and TV mode set isLandscape, which this method never sets
     * back to false.
     */
    public static void restoreLandscapeState(Context pContext) {
        if (!isTabletModeOn()) {
            boolean launchModeLandscape = pContext.getSharedPreferences("LandscapeStatus", 0).getBoolean("key_launch_mode", false);
            if (launchModeLandscape) {
                ScreenUtils.setLandscape(true);
            }
            if (isTvtModeActive()) {
                launchModeLandscape = true;
            }
            if (launchModeLandscape) {
                isLandscape = true;
            }
        }
    }

    /**
     * Stores the landscape choice asynchronously under "key_launch_mode" in the "LandscapeStatus"
     * preferences that restoreLandscapeState reads.
     */
    public static void saveLandscapeState(Context pContext, boolean REG_KEY_LAUNCH_MODE) {
        SharedPreferences.Editor editor = pContext.getSharedPreferences("LandscapeStatus", 0).edit();
        editor.putBoolean("key_launch_mode", REG_KEY_LAUNCH_MODE);
        editor.apply();
    }

    /**
     * True only on the first entry into this app version when none of the two package builds,
     * tablet mode or TV mode apply.
     */
    public static boolean isPlainAppMode(Context pContext) {
        return isFirstEnterApp(pContext) && !isComelitApp() && !isComelitCcApp() && !isTabletModeOn() && !isTvtModeActive();
    }

    public static boolean isTabletModeOn() {
        return ScreenUtils.isTabletMode();
    }

    /**
     * A null context counts as not the first entry.
     */
    public static boolean isFirstEnterApp(Context context) {
        if (context == null) {
            return false;
        }
        String str = AppUtils.getAppVersionName(context);
        // Both the preference file and the key include the version name, so every new version name
        // starts again as "true" until something writes "false" under that key.
        return context.getSharedPreferences(context.getResources().getString(R.string.app_name) + str, 0).getString("FirstEnterApp" + str, "true").equals("true");
    }

    /**
     * Writes the flag synchronously with commit under the key "FirstLoginApp1", which
     * isFirstEnterApp does not read.
     */
    public static void markFirstLoginDone(SharedPreferences setting) {
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("FirstLoginApp1", "false");
        editor.commit();
    }

    /**
     * Stops the push service only when an instance exists and it has a client; otherwise it does
     * nothing.
     */
    public static void stopPushService() {
        PushMessageService pls = PushMessageService.getInstance();
        if (pls != null && pls.getClient() != null) {
            pls.stop();
        }
    }

    /**
     * Resets the shared code to 0 first, then maps Wi-Fi to 4, Ethernet to 5, 3G, 4G and 5G to 3,
     * 2G to 2 and anything else to 0, and returns the stored value.
     */
    public static int updateNetworkType(Context pContext) {
        if (pContext == null) {
            return 0;
        }
        networkTypeCode = 0;
        NetworkType type = NetworkUtil.getNetworkType();
        if (type == NetworkType.NETWORK_WIFI) {
            networkTypeCode = 4;
        } else if (type == NetworkType.NETWORK_ETHERNET) {
            networkTypeCode = 5;
        } else if (type == NetworkType.NETWORK_4G || type == NetworkType.NETWORK_3G || type == NetworkType.NETWORK_5G) {
            networkTypeCode = 3;
        } else if (type == NetworkType.NETWORK_2G) {
            networkTypeCode = 2;
        } else {
            networkTypeCode = 0;
        }
        return networkTypeCode;
    }

    /**
     * Nested choice on netType: 1 gives "wap", 3 gives "3G", 4 gives "WIFI", 5 gives "Ethernet",
     * and any other value an empty string.
     */
    public static String getNetTypeName() {
        int type = netType;
        return type != 1 ? type != 3 ? type != 4 ? type != 5 ? "" : "Ethernet" : "WIFI" : "3G" : "wap";
    }

    /**
     * Logs each channel and then replaces the shared list with the given channels.
     */
    public static void setDefaultChannelList(ArrayList<ChannelInfo> chsList) {
        AppLog.info("GlobalUnit", "SetDefaultChannel DeviceChannelList.size = " + chsList.size());
        // An empty list leaves the current channels in place; clearDefaultChannels is the way to
        // empty the list.
        if (chsList.size() > 0) {
            Iterator iterator = chsList.iterator();
            while (iterator.hasNext()) {
                AppLog.info("GlobalUnit", "SetDefaultChannel ChlItem  = " + ((ChannelInfo) iterator.next()).toString());
            }
            channelList.clear();
            channelList.addAll(chsList);
        }
    }

    public static void clearDefaultChannels() {
        channelList.clear();
    }

    /**
     * Returns a new ArrayList copy, so callers can change the result without touching the shared
     * list.
     */
    public static ArrayList<ChannelInfo> getDefaultChannelList() {
        AppLog.info("GlobalUnit", "GetDefaultChanne DeviceChannelList.size = " + channelList.size());
        return new ArrayList<>(channelList);
    }

    public static boolean isPermissionGranted(Context context, String permission_id) {
        return AppUtils.isPermissionGranted(context, permission_id);
    }

    /**
     * Maps input levels 2 and 3 to 11, 9 to 12, 10 to 13 and every other value to 0.
     */
    public static int mapSignalLevel(int pLevel) {
        if (pLevel == 2 || pLevel == 3) {
            return 11;
        }
        if (pLevel == 9) {
            return 12;
        }
        return pLevel == 10 ? 13 : 0;
    }

    /**
     * Returns the text between the first startMark and the next endMark after it, so "<a>42</a>"
     * with "<a>" and "</a>" gives "42"; it returns null when the response or startMark is null or
     * empty or startMark is absent.
     */
    public static String extractSubstring(String response, String startMark, String endMark) {
        if (response == null || response.length() <= 0 || startMark == null || startMark.length() <= 0 || !response.contains(startMark)) {
            return null;
        }
        int startIndex = response.indexOf(startMark);
        if (startIndex < 0) {
            return null;
        }
        // Searching from the start mark onward makes sure an endMark that appears earlier in the
        // response is not matched.
        String rest = response.substring(startIndex);
        int endIndex = rest.indexOf(endMark);
        if (endIndex >= 0) {
            return rest.substring(startMark.length(), endIndex);
        }
        // With no endMark after the start mark, everything after the start mark is returned.
        return rest.substring(startMark.length());
    }

    /**
     * Parses the extracted text as an int; a missing mark, empty text or a non-numeric value all
     * give -1, so -1 cannot be told apart from a real -1 value.
     */
    public static int extractInt(String response, String startMark, String endMark) {
        String value = extractSubstring(response, startMark, endMark);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
        return -1;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Divides by the scaled (font) density and rounds the same way: 30 px at 2.0 gives 15 + 0.5,
     * which truncates to 15.
     */
    public static int pxToSp(Context context, float px) {
        return (int) ((px / context.getResources().getDisplayMetrics().scaledDensity) + 0.5f);
    }

    /**
     * 1024 is the platform's full-screen window flag value; passing it as both value and mask sets
     * only that flag.
     */
    public static void setFullScreen(Activity pActivity) {
        pActivity.getWindow().setFlags(1024, 1024);
    }

    /**
     * Clears only the full-screen flag that setFullScreen set, leaving other window flags as they
     * are.
     */
    public static void clearFullScreen(Activity pActivity) {
        pActivity.getWindow().clearFlags(1024);
    }

    /**
     * Takes the four-part number at the front of a build name, drops its last part, raises
     * anything below 1.0.0 to 1.0.0, and joins the parts with underscores.
     */
    public static String parseVersionName(String pVerName) {
        // Flag 2 is Pattern.CASE_INSENSITIVE; the first pattern expects the four-part number
        // followed directly by "b", and the second pattern is tried when it does not match.
        Matcher m = Pattern.compile("^((?:\\d+\\.){3}\\d+)b(?:[^.]+\\.){2}(\\w+)(?:\\(\\d+([a-z]).+\\)).*$", 2).matcher(pVerName);
        String verVal = "";

        if (m.matches()) {
            verVal = m.group(1);
        } else {
            m = Pattern.compile("^((?:\\d+\\.){3}\\d+)r\\d+\\.b(?:[^.]+\\.){3}(\\w+)(?:\\(\\d+([a-z]).+\\)).*$", 2).matcher(pVerName);
            if (m.matches()) {
                verVal = m.group(1);
            } else {
                verVal = "1.0.0.0";
            }
        }
        int index = verVal.lastIndexOf(".");
        if (index != -1) {
            verVal = verVal.substring(0, index);
        }
        // compareVersions returns 1 when 1.0.0 is higher, so "0.9.5" is raised to "1.0.0".
        if (compareVersions("1.0.0", verVal, "\\.") == 1) {
            verVal = "1.0.0";
        }
        return verVal.replaceAll("\\.", "_");
    }

    /**
     * ":port" of the devices' web service when the setting (system property) device.http.port
     * names one, as a run's stand-in device does; else "" (the HTTP port).
     */
    public static String devHttpPort() {
        String port = System.getProperty("device.http.port");
        return port == null || port.isEmpty() ? "" : ":" + port;
    }

    /**
     * Compares the parts as numbers, so "1.10" is above "1.9"; returns 1, 0 or -1, and a part that
     * is not a number throws NumberFormatException.
     */
    public static int compareVersions(String version1, String version2, String separator) {
        if (version1.equals(version2)) {
            return 0;
        }
        // The separator is used as a regular expression, which is why callers pass "\\." and not
        // ".".
        String[] parts1 = version1.split(separator);
        String[] parts2 = version2.split(separator);
        int min = Math.min(parts1.length, parts2.length);
        int i = 0;
        int diff = 0;
        for (; i < min; i++) {
            diff = Integer.parseInt(parts1[i]) - Integer.parseInt(parts2[i]);
            if (diff != 0) {
                break;
            }
        }
        // When the shared parts are equal, extra parts decide only if one of them is above zero,
        // so "1.2" and "1.2.0" compare equal while "1.2.1" is above "1.2".
        if (diff == 0) {
            for (int k = i; k < parts1.length; k++) {
                if (Integer.parseInt(parts1[k]) > 0) {
                    return 1;
                }
            }
            for (; i < parts2.length; i++) {
                if (Integer.parseInt(parts2[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        }
        return diff > 0 ? 1 : -1;
    }

    /**
     * Returns the next id and stores it in idCounter, so the values go up by one from the seed.
     */
    public static int nextSequenceId() {
        int id = idCounter;
        // A counter of 0 is first raised to 1, so 0 is never returned and the next value is 2.
        if (id == 0) {
            id++;
        }
        idCounter = id;
        // Stopping below Integer.MAX_VALUE keeps id + 1 from wrapping to a negative number; at the
        // maximum the method returns 1 without moving the counter.
        if (id < Integer.MAX_VALUE) {
            return idCounter = id + 1;
        }
        return 1;
    }

    // Difference between the version code and the code derived from the "x.y.z" version name
    public static String getVersionOffset() {
        // Splits appSuffix as "x.y.z" and subtracts x*100 + y*10 + z from appVersionCode: "2.3.4"
        // with code 250 gives 250 - 234 = "16"; fewer than three parts give "0", and a part that
        // is not a number throws.
        String[] parts = appSuffix.split("\\.");
        return "" + (parts.length >= 3
                ? appVersionCode - (Integer.parseInt(parts[0]) * 100 + Integer.parseInt(parts[1]) * 10 + Integer.parseInt(parts[2])) : 0);
    }

    /**
     * Builds "AND_M_" plus "PD" for type 1 or "PH" for any other type, plus the app name with
     * spaces removed, so "My App" with type 2 gives "AND_M_PH_MyApp".
     */
    public static String buildAppId(String appName, int type) {
        String platform = 1 == type ? "PD" : "PH";
        // Two fixed non-Latin app names are swapped for fixed Latin names before the id is built,
        // so those ids contain only Latin letters.
        if (appName.compareTo("\u6167\u773c") == 0) {
            appName = "SmartEye";
        } else if (appName.compareTo("\u6167\u773c\u5bb6") == 0) {
            appName = "SmartEyePlus";
        }
        String appId = formatString("AND_M_%s_%s", platform, appName.replaceAll(" ", ""));
        Log.i("GlobalUnit", "appId-->" + appId);
        return appId;
    }

    public static String getClientId() {
        return ClientInfo.getId();
    }

    /**
     * Overlays saved text sizes, language and data root path on the current values, keeping each
     * current value when its key has not been saved.
     */
    public static void loadAppProperties(Context context, SharedPreferences preferences) {
        Log.i("ipccamera",
                "--------GetAppProperties------m_iScreenWidth:" + screenWidth + ";m_iScreenHeight:" + screenHeight + ",m_iStatusBarHeight = "
                        + statusBarHeight);
        // osVersion is filled from the platform release only while one of these values is still
        // unset.
        if (TextUtils.isEmpty(osVersion) || TextUtils.isEmpty(appSuffix) || appVersionCode == 0) {
            osVersion = Build.VERSION.RELEASE;
        }
        smallTextSize = preferences.getInt("smalltextsize", smallTextSize);
        // The key is spelled "nomaltextsize"; a saved value is read only under that exact
        // spelling.
        normalTextSize = preferences.getInt("nomaltextsize", normalTextSize);
        largeTextSize = preferences.getInt("bigtextsize", largeTextSize);
        smallerTextSize = preferences.getInt("smallertextsize", smallerTextSize);
        language = preferences.getString("language", language);
        dataRootPath = preferences.getString("path", dataRootPath);
    }

    // Reads the stored single id, creating it with a new UUID when it does not exist yet
    public static String getSingleId(Context pContext) {
        // With a context, the id lives in the file SINGLE_ID in the private files folder; it is
        // created once and then read back on each call.
        if (pContext != null) {
            RandomAccessFile reader = null;
            FileOutputStream output = null;
            try {
                File idFile = new File(pContext.getFilesDir() + File.separator, "SINGLE_ID");
                if (!idFile.exists()) {
                    File oldFile = new File(pContext.getFilesDir(), "SINGLE_ID");
                    String id = null;
                    if (oldFile.exists()) {
                        reader = new RandomAccessFile(oldFile, "r");
                        byte[] data = new byte[(int) reader.length()];
                        reader.readFully(data);
                        reader.close();
                        id = new String(data).replaceAll("-", "");
                    }
                    // A new id is a random UUID with its dashes removed, which leaves 32 hex
                    // characters.
                    if (id == null) {
                        id = UUID.randomUUID().toString().replaceAll("-", "");
                    }
                    output = new FileOutputStream(idFile);
                    output.write(id.getBytes());
                    output.close();
                }
                // The file is read back even right after it was written, so every call with a
                // context returns what is on disk.
                reader = new RandomAccessFile(idFile, "r");
                byte[] data = new byte[(int) reader.length()];
                reader.readFully(data);
                reader.close();
                return new String(data).replaceAll("-", "");
            } catch (Exception eErr) {
                eErr.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException closeErr) {
                        closeErr.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException closeErr) {
                        closeErr.printStackTrace();
                    }
                }
            }
        }
        // Reached with a null context or after any error; the id returned here is fresh on each
        // call and is not stored.
        AppLog.info("GlobalUnit", "getSingleID = " + UUID.randomUUID().toString().replaceAll("-", ""));
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Extracts the host part with DnsHelper.getHost and passes it to ValidatorUtil for the actual
     * check.
     */
    public static boolean isValidAddress(String pAddress) {
        String addr = DnsHelper.getHost(pAddress);
        if (ValidatorUtil.isValidAddress(addr)) {
            return true;
        }
        return false;
    }

    public static boolean isValidHost(String pHost) {
        String testv = pHost;
        if (testv.indexOf("http://") == 0) {
            testv = testv.replace("http://", "");
        } else if (testv.indexOf("https://") == 0) {
            testv = testv.replace("https://", "");
        }
        String out_context = DnsHelper.getHost(testv);
        boolean isIp = ValidatorUtil.isIpAddress(out_context);
        // The pattern requires 3 to 255 characters in all, labels of up to 63 letters, digits or
        // dashes that start with a letter or digit, and at least one dot, so "example.com" passes
        // and "localhost" does not.
        boolean isDomain = Pattern.compile("^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+$").matcher(out_context).matches();
        return isIp || isDomain;
    }

    /**
     * Accepts 1 to 128 ASCII letters or digits; an empty string or any space or symbol fails.
     */
    public static boolean isAlnumString(String pStr) {
        return Pattern.compile("^[a-zA-Z0-9]{1,128}$").matcher(pStr).matches();
    }

    public static boolean isSpecialBuild() {
        return isProvisionApp() || isLumaviewApp();
    }

    /**
     * mkdir creates only the last folder level, so this fails when the parent folder does not
     * exist yet.
     */
    public static boolean ensureDirExists(String dirPath) {
        File file = new File(dirPath);
        return file.exists() || file.mkdir();
    }

    // Creates the parent folders below the data root and then the file itself
    public static boolean createDataFile(String path) {
        // Creates the data root if it is missing, then the folders named in path, then the file,
        // returning true when the file already exists or has been created.
        File root = new File(dataRootPath);
        if (!root.exists()) {
            try {
                if (!root.mkdir()) {
                    return false;
                }
            } catch (SecurityException e) {
                // ignored, the file is still attempted below
            }
        }
        // The path must start with "/"; that first character is dropped before the folder names
        // are read, so "/logs/x.txt" creates dataRootPath/logs and then the file inside it.
        String rest = path.substring(1, path.length());
        while (true) {
            int index = rest.indexOf("/");
            if (index == -1) {
                File target = new File(dataRootPath + path);
                try {
                    if (target.exists()) {
                        return true;
                    }
                    try {
                        if (target.createNewFile()) {
                            return true;
                        }
                    } catch (IOException e) {
                        // treated as failure below
                    }
                    return false;
                } catch (SecurityException e) {
                    return true;
                }
            }
            // Each segment before the next slash is made as a folder under the data root; a failed
            // mkdir ends the method with false.
            File dir = new File(dataRootPath + "/" + rest.substring(0, index));
            if (!dir.exists() && !dir.mkdir()) {
                return false;
            }
            index++;
            rest = rest.substring(index, rest.length());
        }
    }

    // Creates the parent folders below the app folder and then the file itself
    public static boolean createAppFile(String path) {
        // Same steps as createDataFile, but rooted at appDataPath plus appFolderName, both created
        // first; "/search/a.txt" makes the search folder and then the file.
        String root = appDataPath;
        if (!ensureDirExists(root)) {
            return false;
        }
        String appRoot = root + "/" + appFolderName;
        if (!ensureDirExists(appRoot)) {
            return false;
        }
        String rest = path.substring(1, path.length());
        while (true) {
            int index = rest.indexOf("/");
            if (index == -1) {
                File target = new File(appRoot + path);
                try {
                    if (target.exists()) {
                        return true;
                    }
                    try {
                        if (target.createNewFile()) {
                            return true;
                        }
                    } catch (IOException e) {
                        // treated as failure below
                    }
                    return false;
                } catch (SecurityException e) {
                    return true;
                }
            }
            File dir = new File(appRoot + "/" + rest.substring(0, index));
            if (!dir.exists() && !dir.mkdir()) {
                return false;
            }
            index++;
            rest = rest.substring(index, rest.length());
        }
    }

    /**
     * Counts entries named "cpu" plus one digit under the kernel's CPU folder, so at most ten are
     * counted; if the folder cannot be listed the error is caught and 1 is returned.
     */
    public static int countCpuCores() {
        try {
            return new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }).length;
        } catch (Exception eErr) {
            eErr.printStackTrace();
            return 1;
        }
    }

    /**
     * Takes the second whitespace-separated field of the first line of /proc/meminfo, which is the
     * total memory in kB, and returns 0 when it cannot be read.
     */
    public static int getMemTotalMb() {
        String str = null;
        FileReader localFileReader = null;
        BufferedReader localBufferedReader = null;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            str = localBufferedReader.readLine().split("\\s+")[1];
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
                if (localFileReader != null) {
                    localFileReader.close();
                }
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
        // Divides the kB figure by 1048576 and rounds up: 3809000 kB gives about 3.63, so 4 is
        // returned.
        return str != null ? (int) Math.ceil(new Float(Float.valueOf(str).floatValue() / 1048576.0f).doubleValue()) : 0;
    }

    /**
     * Resolves a URI to a file path through one of four routes: plain content or file URIs,
     * external storage documents, download documents, and media documents; anything else gives
     * null.
     */
    @SuppressLint("NewApi")
    public static String getFilePathFromUri(Context pContext, Uri pUri) {
        // Document URIs exist only from API 19 on; below that, or for a non-document URI, a
        // content URI is looked up and a file URI gives its path directly.
        if (Build.VERSION.SDK_INT < 19 || !DocumentsContract.isDocumentUri(pContext, pUri)) {
            if ("content".equalsIgnoreCase(pUri.getScheme())) {
                return queryDataPath(pContext, pUri, null, null);
            }
            if ("file".equalsIgnoreCase(pUri.getScheme())) {
                return pUri.getPath();
            }
            return null;
        } else if (isExternalStorageDocument(pUri)) {
            // Document ids here look like "primary:DCIM/x.jpg"; only the primary volume is mapped,
            // giving the external storage folder plus "/DCIM/x.jpg".
            String[] split = DocumentsContract.getDocumentId(pUri).split(":");
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        } else if (isDownloadsDocument(pUri)) {
            // The download document id is parsed as a number and appended to the public downloads
            // URI; an id that is not numeric throws NumberFormatException.
            return queryDataPath(pContext, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(pUri)).longValue()), null, null);
        } else {
            if (!isMediaDocument(pUri)) {
                return null;
            }
            Uri contentUri = null;
            // Media document ids are "type:id"; the type picks the image, video or audio table and
            // the id is matched against its _id column.
            String[] split2 = DocumentsContract.getDocumentId(pUri).split(":");
            String type = split2[0];
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri == null) {
                return null;
            }
            return queryDataPath(pContext, contentUri, "_id=?", new String[]{split2[1]});
        }
    }

    /**
     * Reads the "_data" column of the first matching row; a failed query is only printed, and the
     * cursor is always closed.
     */
    public static String queryDataPath(Context pContext, Uri uri, String where, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = new String[]{column};
        String value = null;
        try {
            cursor = pContext.getContentResolver().query(uri, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception eErr) {
            eErr.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When no row or value is found, the URI's own path is returned, so the result is not null
        // even though it may not be a real file path.
        if (value == null) {
            value = uri.getPath();
        }
        return value;
    }

    /**
     * Each of these three checks compares the URI authority with one fixed provider name of the
     * platform.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Logs the three flags and reports true only when the server list, the account device list and
     * the shared device list have all finished syncing.
     */
    public static boolean isAllServerSynced() {
        Log.i("GlobalUnit",
                ", GlobalUnit.finishSyncServerList = " + finishSyncServerList + ", GlobalUnit.finishSynAccountDevList = " + finishSynAccountDevList +
                        ", GlobalUnit.finishSynShareDevList = " + finishSynShareDevList);
        if (!finishSyncServerList || !finishSynAccountDevList || !finishSynShareDevList) {
            return false;
        }
        return true;
    }
}
