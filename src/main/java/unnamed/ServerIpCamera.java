/*
 * Runs one session with a network camera over a framed binary protocol. processPacket waits for a
 * 64-byte handshake, stores its encryption values and logs in. It then cuts the receive buffer
 * into packets made of a packet header, a command header and a payload; fragmented packets are
 * first joined in recvBufferAlt, and handleCommand and parseReceivedPacket dispatch the result by
 * command number. XML requests go out one at a time as HTTP POST text inside a binary command:
 * sendCommandQueued records the request type in currentCommandType, the timer from startQueueTimer
 * releases queued requests, and dispatchReply uses that type to route each reply to a parse method
 * and its callbacks. Binary commands open and close live and playback streams, talk, colour and
 * alarm linkage, while incoming media frames go to video and audio callbacks or to the backup
 * writer, and capability flags from the device-version and device-info replies answer the
 * is...Supported queries.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.sdk.mediacodec.AudioCodec;
import com.sdk.mediacodec.H264Decode;
import com.beldevo.configure.ComboBaseItem;
import com.beldevo.configure.ComboItem;
import com.beldevo.network.bean.SearchYituSnapImageReq;
import com.comelitgroup.tvtappandroid.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * Adds to the connection state it shares with ServerBase (receive buffers, read and write
 * positions, callbacks, stream flags) the camera's handshake values, capability flags, XML request
 * queue and backup bookkeeping. These are public fields that the methods below, the refresh and
 * queue timer tasks and the receive path all read and write.
 */
public class ServerIpCamera extends ServerBase {
    /**
     * Created only when the first talk audio frame after an alarm start uses codec 38; it decodes
     * those frames while talk is on, and switchTalk destroys its decoder when talk stops.
     */
    public H264Decode aacDecoder;
    /**
     * Copied from the handshake reply; a non-zero value makes sendCredentials XOR the login name
     * and password with the four bytes of encryptKey.
     */
    public int encryptEnabled;
    /**
     * The four-byte key from the handshake; its lowest byte masks the first byte of each group of
     * four in the login fields, its highest byte the last.
     */
    public int encryptKey;
    /**
     * The handshake's protocol flags, sent back unchanged in the login payload and reported to
     * listeners as NetProtocolVer.
     */
    public int deviceFlags;
    /**
     * From the handshake; parseDeviceVersion reports it as the number of video inputs.
     */
    public int channelIndex;
    /**
     * Holds the handshake's result code (the value whose 1834 case refuses the session);
     * parseDeviceVersion reports it as the total audio channel count.
     */
    public int streamType;
    /**
     * Set by the smart state reply; subscribeSmart and unsubscribeSmart walk its states and pick
     * out the smart types 9 and 10.
     */
    public SmartSubscriptionInfo smartSubscription;
    /**
     * The last smart subscribe reply; unsubscribeSmart needs its server address and clears it
     * after building the request, so a second unsubscribe does nothing until a new subscribe reply
     * arrives.
     */
    public SmartSubscribeReply subscribeReply;
    public SmartUnsubscribeReply unsubscribeReply;
    /**
     * The last image configuration parsed from a GetImageConfigEx reply of type 12296;
     * hasImageConfig only tests that one has arrived.
     */
    public DeviceInfo imageConfig;
    /**
     * The same number that setAlarmLinkage compares firmwareCode against when it decides whether a
     * channel value is sent as given or plus one.
     */
    public final int protocolVersion = 67240192;
    public final int packetTailLength = 6;
    /**
     * Byte size of the packet header that starts each packet; processPacket needs more than this
     * many unread bytes before it reads packet.length.
     */
    public int headerLength = PacketHeader.headerSize();
    /**
     * Size of the fragment header that follows the packet header when packet.length is -1.
     */
    public int dataHeaderLength = FragmentHeader.headerSize();
    /**
     * Size of the command header; payloads start this many bytes after it begins, and each
     * outgoing packet.length is this size plus the payload length.
     */
    public int extraHeaderLength = CommandHeader.headerSize();
    /**
     * Size of the MediaHeader in front of each audio or video frame; frame bytes are copied from
     * just after it.
     */
    public int audioHeaderLength = MediaHeader.headerSize();
    public int handshakeStage = 0;
    public int dataParseFlag = 0;
    /**
     * Channel of the last video frame handled; face, vehicle and snapshot results are reported
     * with it.
     */
    public int currentChannel = 0;
    public boolean connected = false;
    /**
     * Set when a live or playback stream starts; the next audio frame announces its format before
     * its data, then clears it.
     */
    public boolean firstFrame = true;
    /**
     * Forces the next video frame (or key frame during playback) to announce its width, height and
     * rate even when the size matches the last one.
     */
    public boolean firstVideo = true;
    /**
     * Encodes microphone audio for talk and decodes non-AAC talk audio from the device; both uses
     * hold streamLock around it.
     */
    public AudioCodec audioCodec = null;
    /**
     * Sent in the binary login and, with loginPassword, as the Basic authorization of every XML
     * request built by buildHttpRequest.
     */
    public String loginUser = null;
    public String loginPassword = null;
    /**
     * Retries a channel switch every three seconds until the stream list (fileList) exists; see
     * startRefreshTimer.
     */
    public Timer refreshTimer = null;
    public TimerTask refreshTask = null;
    /**
     * Cleared whenever a channel is switched on through updateChannelMask or
     * updateChannelMaskBits.
     */
    public boolean pushPending = false;
    public boolean supportsPtz = false;
    // color values reported by the device, used as defaults
    public int colorValue = 0;
    /**
     * Built from config items 3651 to 3654, one byte each, highest byte first; applyColorOp sends
     * it with the default colour.
     */
    public int colorOffset = 0;
    /**
     * colorHue, colorSat, colorLight and colorContrast hold single bytes from config items 593,
     * 594, 596 and 595; applyColorConfig packs them into one int for onColorState.
     */
    public int colorHue = 0;
    public int colorSat = 0;
    public int colorLight = 0;
    public int colorContrast = 0;
    /**
     * Set from the device-version reply; it makes smartStatusCode return 2 and makes
     * sendChannelSwitch send notify 12295 after channels open.
     */
    public boolean supportsSnapshot = false;
    public boolean supportsVideoFlag = false;
    /**
     * Maximum and current counts from the last non-empty audio alarm list; setCustomAudioAlarm
     * echoes both in its XML.
     */
    public int audioMaxCount = 0;
    public int audioCount = 0;
    /**
     * Response code of the last audio-alarm request, or -111 for a file over the size limit;
     * currentAudioAlarmCode turns it into a message resource.
     */
    public int lastVoiceAlarmCode = 0;
    public boolean hasSmartAlarm = false;
    public boolean supportsFaceFlag = false;
    public boolean supportsThermal = false;
    /**
     * The device name up to its first NUL byte, stamped on face, vehicle and match results.
     */
    public String deviceName = "";
    public boolean supportsThermalFlag = false;
    /**
     * Start time, end time, list-type items and plate saved by searchByPlate in that order;
     * searchVehicleByTime reads them back by position once the device reports it is ready.
     */
    public List<Object> searchParams = new ArrayList<>();
    /** The channels of the person pictures asked for and not answered yet, oldest first. */
    public final List<Channel> personImageChannels = new ArrayList<>();
    /**
     * Page index of the last requestFaceList, passed along with the personnel-info reply, which
     * does not carry it.
     */
    public int personPage;
    /** The device's face search protocol version, from its device info. */
    public String faceVersion = "1_0_0";
    /**
     * Set to 12 by buildConfigRequestList when isMotionEventEnabled holds; nothing here resets it.
     */
    public int listPageSize = 0;
    /**
     * Set by the alarm-start command 16779009; the next talk audio frame then chooses its sample
     * rate, builds the decoder and starts the audio player.
     */
    public boolean firstAudio = false;
    public boolean supportsPirAlarm = false;
    public boolean supportsPerimeter = false;
    public boolean supportsTripwire = false;
    public boolean supportsAudioAlarm = false;
    public boolean supportsPushAlarm = false;
    public boolean supportsSmartEvents = false;
    public boolean supportsLiveAudio = false;
    public boolean supportsTalk = false;
    public boolean supportsAudioIn = false;
    public String deviceSerial = "";
    public boolean supportsOpenDoor = false;
    public boolean supportsProtect = false;
    /**
     * 1 when the last cloud-upgrade reply contained newVersionInfo, otherwise 0; getCheckState
     * returns it.
     */
    public int cloudUpgradeFlag = 0;
    /**
     * Backup jobs keyed by channel id; only the entry whose key equals currentBackupId receives
     * frames, and it is removed when its backup completes, fails or is stopped.
     */
    public final Map<String, ServerMessage.BackupEntry> backupTasks = new ConcurrentHashMap<>();
    /**
     * Id of the backup now being fed, or an empty string when frames go to the live or playback
     * callbacks.
     */
    public String currentBackupId = "";
    /**
     * Maps the message sequence of a queued request to its reply key; replies remove their entry,
     * and a disconnect hands every remaining key to onRepliesCancelled.
     */
    public final HashMap<Integer, String> pendingReplies = new HashMap<>();
    public long lastVideoTimestamp = 0L;
    public long lastAudioTimestamp = 0L;
    public int videoFrameCount = 0;
    public long lastKeepAliveTime = 0L;
    public int audioFrameCount = 0;
    /**
     * Last non-zero frame width (and, below, height) seen on playback frames; a playback frame
     * that reports 0 borrows it.
     */
    public int lastVideoWidth = 0;
    public int lastVideoHeight = 0;
    /**
     * One bit per open channel, bit n-1 for channel n, sent as the channel mask of the
     * stream-control packet.
     */
    public int desiredMask = 0;
    /**
     * True until the first channel switch has been sent; it is passed as that switch's firstStream
     * argument and then cleared.
     */
    public boolean firstStreamCmd = true;
    /**
     * The anyStreamEnabled flag of the last mask change, kept so the refresh timer can send the
     * same switch later.
     */
    public boolean pendingRefresh = false;
    /**
     * Last sequence given to a queued request; it runs from 1 to Integer.MAX_VALUE - 1 and wraps,
     * see nextPacketSequence.
     */
    public int packetSequence = 0;
    /**
     * Days that have recordings, filled by parseHolidayList and searched by isHolidayDate.
     */
    public ArrayList<EquipmentHoliday> holidayDates = new ArrayList<>();
    /**
     * Set when a frame arrives with frame flag 2; the next onFrameTick clears it and sends
     * startEncoderAck.
     */
    public boolean streamEndPending = false;
    /**
     * Slot given to the last sendAddFaceSentinel; playback frames (type 4097) report it to the
     * video callbacks, live frames report 0.
     */
    public int streamSlotOffset = 0;
    /**
     * Guards queuedRequests; a thread that holds it may also send past a non-empty queue, which is
     * how the queue timer releases the oldest request.
     */
    public ReentrantLock commandLock = new ReentrantLock();
    /**
     * XML requests waiting for the one in flight to be answered, oldest first.
     */
    public ArrayList<ServerIpCamera.PendingRequest> queuedRequests = new ArrayList<>();
    /**
     * Runs the queue task every 10 ms while the session is up; stopQueueTimers cancels it and its
     * task.
     */
    public Timer queueTimer = null;
    public TimerTask queueTask = null;
    // command type of the request currently waiting for its reply
    public int currentCommandType = 0;
    /**
     * Receives both the read and the write result of the defence configuration; each
     * requestDefenseConfig replaces it.
     */
    public DefenseConfig.Callback defenseCallback = null;
    /**
     * Dotted firmware version built by parseDeviceVersion, for example 4.2.1; version gates
     * compare against it with GlobalUnit.compareVersions.
     */
    public String softVersion = "";
    /**
     * True when the device-info reply reports audio input and the firmware is 4.2.1 or later; it
     * enables the requests for dates with recordings.
     */
    public boolean supportsRecordDates = false;
    /**
     * Keeps subscribeSmart from sending the smart event info request more than once for this
     * object.
     */
    public boolean smartInfoRequested = false;
    // what GetDeviceInfo tells for the device information screen (parseDeviceFeatures)
    public boolean supportsSdCard = false;
    public boolean supportsPowerMode = false;
    public boolean supportsLeaveWord = false;
    public boolean supportsCloudEncrypt = false;
    public boolean supportsH5Upgrade = false;
    /**
     * Chime type from the device-info reply; an empty value means no chime.
     */
    public String chimeType = "";
    /**
     * Debug mode type from the device-info reply, or 0 when it is missing or not a number.
     */
    public int debugModeType = 0;
    /**
     * Protocol version text from the device-info reply; getProtocolVersion returns it when it is
     * not empty.
     */
    public String protocolVersionText = "";
    /**
     * Result of the last cloud-upgrade query; null until one arrives.
     */
    public CloudUpgradeInfo upgradeInfo = null;
    /**
     * Weak references to encryption-status listeners; entries whose listener is gone are skipped
     * when a reply is delivered.
     */
    public final ArrayList<WeakReference<StatusCallback>> statusCallbacks = new ArrayList<>();
    /**
     * The current password-change listener, replaced by each modifyUserPassword.
     */
    public WeakReference<MessageCallback> passwordCallback = null;
    /**
     * Shared by both password-level requests, so the later request's listener also receives the
     * earlier request's reply.
     */
    public WeakReference<TextCallback> levelCallback = null;
    /**
     * Listener of the last super-user password request.
     */
    public WeakReference<ErrorCallback> superPasswordCallback = null;
    /**
     * Per-request listeners keyed by reply key; each is removed when the reply with that key
     * arrives.
     */
    public final HashMap<String, WeakReference<ErrorCallback>> requestCallbacks = new HashMap<>();

    /**
     * Creates the talk codec and stores the listener, credentials and name; nothing is sent until
     * processPacket receives the handshake and logs in.
     */
    public ServerIpCamera(DeviceStatusListener listener, String user, String password, String name) {
        audioCodec = new AudioCodec(AudioCodec.c);
        this.statusListener = listener;
        loginUser = user;
        loginPassword = password;
        serverName = name;
    }

    /**
     * Static accessors like this one let the anonymous queue TimerTask in startQueueTimer reach
     * the queue, lock, timer and current request type.
     */
    public static ArrayList getQueuedRequests(ServerIpCamera camera) {
        return camera.queuedRequests;
    }

    /**
     * Called by the queue task while it holds commandLock, which lets sendCommandQueued send the
     * request instead of queuing it again.
     */
    public static void sendCommandFromQueue(ServerIpCamera camera, String cgiName, int type, String body, int length, String replyKey) {
        camera.sendCommandQueued(cgiName, type, body, length, replyKey);
    }

    public static Timer getQueueTimer(ServerIpCamera camera) {
        return camera.queueTimer;
    }

    /**
     * Multiplies by 1.8 and adds 32, then rounds to one decimal with BigDecimal rounding mode 4
     * (half up), so 37.0 gives 98.6. An input of exactly 0 is returned as 0 without conversion.
     */
    public static float fahrenheitFromCelsius(float celsius) {
        if (celsius == 0.0F) {
            return celsius;
        }
        return BigDecimal.valueOf(celsius * 1.8F + 32.0F).setScale(1, 4).floatValue();
    }

    /**
     * Subtracts 32 and multiplies by 0.5555556 (about 5/9), rounding half up to one decimal, so
     * 98.6 gives 37.0; an input of exactly 0 comes back unchanged.
     */
    public static float celsiusFromFahrenheit(float fahrenheit) {
        if (fahrenheit == 0.0F) {
            return fahrenheit;
        }
        return BigDecimal.valueOf((fahrenheit - 32.0F) * 0.5555556F).setScale(1, 4).floatValue();
    }

    /**
     * Compares the unit case-insensitively with Fahrenheit, so fahrenheit also gives the
     * Fahrenheit sign; null, empty or any other text gives the Celsius sign.
     */
    public static String temperatureUnitSymbol(String unit) {
        if (!TextUtils.isEmpty(unit) && unit.toLowerCase().equals("Fahrenheit".toLowerCase())) {
            return "\u2109";
        }
        return "\u2103";
    }

    /**
     * Devices send temperatures in hundredths of a degree: 3712 becomes 37.12, which rounds half
     * up to 37.1.
     */
    public static float temperatureFromRaw(int code) {
        return BigDecimal.valueOf(code / 100.0F).setScale(1, 4).floatValue();
    }

    public static int getCurrentCommandType(ServerIpCamera camera) {
        return camera.currentCommandType;
    }

    public static ReentrantLock getCommandLock(ServerIpCamera camera) {
        return camera.commandLock;
    }

    /**
     * Firmware older than 5.1.2 reports no perimeter support whatever the device-info reply said;
     * from 5.1.2 on, the supportsPerimeter flag decides.
     */
    @Override
    public boolean isPerimeterSupported(int channel) {
        if (GlobalUnit.compareVersions(softVersion, "5.1.2", "\\.") < 0) {
            return false;
        }
        return supportsPerimeter;
    }

    /**
     * The reply, type 4166, goes to parseCloudUpgradeInfo; the body is a fixed document passed
     * with a fixed length of 104.
     */
    @Override
    public void requestCloudUpgradeInfo() {
        sendCommand("getCloudUpgradeInfo", 4166,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config xmlns=\"http://www.ipc.com/ver10\" version=\"1.7\">\n</config>",
                104);
    }

    /**
     * Asks for one snapshot of a vehicle search result and remembers the callback; replies of type
     * 65550 are matched to requests in order, oldest first, by parseSnapVehicleByKey.
     */
    @Override
    public void searchSnapVehicleByKey(ServerMessage.SearchData.SearchResult result, int pos, ServerCommon.ResponseCallback callback) {
        responsesLock.lock();
        if (pendingResponses == null) {
            pendingResponses = new ArrayList<>();
        }
        // The key joins picture id, channel id, frame time and position, for example
        // picId=7,chlId=2,frameTime=100,position=0, so the same picture asked for from another
        // position is a separate request.
        String findString = GlobalUnit.formatString("picId=%s,chlId=%s,frameTime=%s,position=%s", result.snapId, result.channelId, result.snapTime, String.valueOf(pos));
        // A request already waiting with the same key is dropped, and its callback is not stored,
        // so one reply cannot be shared by two callers.
        for (ServerMessage.PendingQuery query : pendingResponses) {
            if (query != null && query.key.equals(findString)) {
                responsesLock.unlock();
                return;
            }
        }
        // Stored before the command is sent, so a fast reply always finds its entry; the lock is
        // released before sending so the receive thread can take it.
        pendingResponses.add(new ServerMessage.PendingQuery(pos, findString, callback));
        responsesLock.unlock();
        // Asks for neither the panoramic nor the person picture; searchVehicleByKey sends the same
        // search with requestPanoramicPic true and its own reply type.
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><snapTime type=\"uint64\">%s</snapTime><vehicleID type=\"uint32\">%d</vehicleID><requestPanoramicPic type=\"boolean\">false</requestPanoramicPic><requestPersonPic type=\"boolean\">false</requestPersonPic></search></config>",
                result.snapTime, result.snapId);
        sendCommand("SearchSnapVehicleByKey", 65550, strCommand, strCommand.length());
    }

    @Override
    public boolean isPtzSupported(int channel) {
        return supportsPtz;
    }

    @Override
    public boolean isAudioAlarmSupported(int channel) {
        return supportsAudioAlarm;
    }

    /**
     * op selects the colour action: 0 reads the colour items, 1 sets the given colour, 2 restores
     * the device defaults and 3 saves the colour with sendColorOperation.
     */
    @Override
    public void applyColorOp(int channel, int value, int op) {
        int opcode = 0;
        if (op != 0) {
            if (op != 1) {
                if (op != 2) {
                    // Saving sends only the item-based write from sendColorOperation, without the
                    // binary ColorConfig packet that ops 1 and 2 send.
                    if (op == 3) {
                        AppLog.d("ServerIPCamera", "COLOR_OP_SAVE");
                        sendColorOperation(value);
                        return;
                    }
                } else {
                    AppLog.d("ServerIPCamera", "COLOR_OP_DEFAULT");
                    value = colorValue;
                    NotifyCallback callback = this.serverCallback;
                    if (callback != null) {
                        callback.onColorState(currentAddress, channel + 1, value, colorOffset, true);
                    }
                    sendColorOperation(value);
                    opcode = 769;
                }
            } else {
                // Setting sends only the ColorConfig packet under opcode 769.
                AppLog.d("ServerIPCamera", "COLOR_OP_SET");
                opcode = 769;
            }
            // Splits the packed value into four bytes: 0x11223344 gives hue 0x11, saturation 0x22,
            // contrast 0x33 and brightness 0x44.
            ColorConfig obj = new ColorConfig();
            obj.hue = value >> 24 & 0xff;
            obj.saturation = value >> 16 & 0xff;
            obj.contrast = value >> 8 & 0xff;
            obj.brightness = value & 0xff;
            CommandHeader command = new CommandHeader();
            command.command = opcode;
            command.dataLength = ColorConfig.headerSize();
            PacketHeader packet = new PacketHeader();
            packet.magic = 825307441;
            // The packet length counts the command header and the ColorConfig payload, not the
            // packet header itself.
            packet.length = extraHeaderLength + command.dataLength;
            byte[] packetBuf;
            byte[] commandBuf;
            try {
                packetBuf = packet.toBytes();
                commandBuf = command.toBytes();
            } catch (IOException e) {
                return;
            }
            String tmpStr;
            try {
                // ISO-8859-1 maps each byte to one char, so the joined string holds the three byte
                // blocks one for one for sendSessionString.
                tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1") + new String(obj.toBytes(), "ISO-8859-1");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            sendSessionString(tmpStr);
            return;
        }
        // Reading asks for the whole list from buildConfigRequestList through the secondary
        // opcode; the replies come back item by item to onCommandData.
        AppLog.d("ServerIPCamera", "ipccamera", "COLOR_OP_GET");
        requestConfigItems(buildConfigRequestList(), false);
    }

    /**
     * The channel is not part of the request; the reply, type 12296, is parsed by parseImageConfig
     * and stored in imageConfig.
     */
    @Override
    public void requestImageConfig(int channel) {
        sendCommand("GetImageConfigEx", 12296,
                "<?xml version='1.0' encoding='utf-8'?><config xmlns='http://www.ipc.com/ver10' version='1.0'></config>",
                102);
    }

    /**
     * The command number is also the reply type, so callers choose how dispatchReply handles the
     * answer (8273 and 8274 reach parseConfigInfo).
     */
    public void sendAlarmOutputControl(int command, String alarmType, boolean onOff) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><alarmOutputType type=\"alarmType\">%s</alarmOutputType><switch type=\"boolean\" id=\"0\">%s</switch></config>",
                alarmType, onOff ? "true" : "false");
        sendCommand("AlarmOutputControl", command, strCommand, strCommand.length());
    }

    /**
     * The reply, type 65559, goes to parsePowerConfig and on to onPowerConfig.
     */
    @Override
    public void requestPowerConfig() {
        sendCommand("GetPowerConfig", 65559, null, 0);
    }

    /**
     * Builds the binary login from the stored name and password, XOR-masked when the handshake
     * asked for it, and sends it as command 257 right after the handshake.
     */
    public boolean sendCredentials(String user, String password) {
        LoginPayload login = new LoginPayload();
        // GlobalUnit.retryTimes of 0 selects login type 1 and any other value type 2;
        // sendChannelSwitch reads the same counter when choosing a stream.
        login.loginType = GlobalUnit.retryTimes == 0 ? 1 : 2;
        byte[] userBytes;
        int i;
        try {
            userBytes = user.getBytes("ISO-8859-1");
            i = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        // Copies the name byte for byte in ISO-8859-1 and ends it with a 0 byte at index length,
        // so login.userName must have room for the name plus that terminator.
        for (; i < user.length(); i++) {
            login.userName[i] = userBytes[i];
        }
        login.userName[user.length()] = 0;
        // the login fields are XOR-masked with the key from the handshake
        if (encryptEnabled != 0) {
            // Walks the name in groups of four bytes, XORing byte 4k with the key's lowest byte
            // and bytes 4k+1, 4k+2, 4k+3 with the next ones, and stops right after masking the
            // terminator at index length. With key 0x11223344 and the name ab, bytes 0, 1 and 2
            // get 0x44, 0x33 and 0x22.
            for (int m = 0; m < user.length(); m++) {
                byte[] name = login.userName;
                int base = m * 4;
                int index0 = base + 0;
                name[index0] ^= (byte) (encryptKey & 0xff);
                if (index0 == user.length()) {
                    break;
                }
                byte[] name1 = login.userName;
                int index1 = base + 1;
                name1[index1] ^= (byte) ((encryptKey & 0xff00) >> 8);
                if (index1 == user.length()) {
                    break;
                }
                byte[] name2 = login.userName;
                int index2 = base + 2;
                name2[index2] ^= (byte) ((encryptKey & 0xff0000) >> 16);
                if (index2 == user.length()) {
                    break;
                }
                byte[] name3 = login.userName;
                base += 3;
                name3[base] ^= (byte) ((encryptKey & ~0xffffff) >> 24);
                if (base == user.length()) {
                    break;
                }
            }
        }
        // The password is copied the same way as the name, with a 0 terminator at index length.
        byte[] passwordBytes;
        int m;
        try {
            passwordBytes = password.getBytes("ISO-8859-1");
            m = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        for (; m < password.length(); m++) {
            login.password[m] = passwordBytes[m];
        }
        login.password[password.length()] = 0;
        // Masks the password as the name was masked, lowest key byte first, up to and including
        // its terminator; the pass.length test only bounds where a group of four may start.
        if (encryptEnabled != 0) {
            int n = 0;
            while (true) {
                byte[] pass = login.password;
                if (n >= pass.length) {
                    break;
                }
                int base = n * 4;
                int index0 = base + 0;
                pass[index0] ^= (byte) (encryptKey & 0xff);
                if (index0 == password.length()) {
                    break;
                }
                byte[] pass1 = login.password;
                int index1 = base + 1;
                pass1[index1] ^= (byte) ((encryptKey & 0xff00) >> 8);
                if (index1 == password.length()) {
                    break;
                }
                byte[] pass2 = login.password;
                int index2 = base + 2;
                pass2[index2] ^= (byte) ((encryptKey & 0xff0000) >> 16);
                if (index2 == password.length()) {
                    break;
                }
                byte[] pass3 = login.password;
                base += 3;
                pass3[base] ^= (byte) ((encryptKey & ~0xffffff) >> 24);
                if (base == password.length()) {
                    break;
                }
                n++;
            }
        }
        // The handshake's protocol flags go back unchanged in the login payload, together with
        // connect type 4.
        login.protocolFlags = deviceFlags;
        login.connectType[0] = 4;
        CommandHeader command = new CommandHeader();
        command.command = 257;
        command.dataLength = LoginPayload.headerSize();
        PacketHeader packet = new PacketHeader();
        packet.magic = 825307441;
        // packet.length counts everything after the packet header, here the command header plus
        // the login payload, which is also how processPacket measures incoming packets.
        packet.length = LoginPayload.headerSize() + CommandHeader.headerSize();
        byte[] packetData;
        byte[] commandData;
        byte[] loginBuf;
        try {
            packetData = packet.toBytes();
            commandData = command.toBytes();
            loginBuf = login.toBytes();
        } catch (IOException e) {
            return false;
        }
        String strLogin;
        try {
            strLogin = new String(packetData, "ISO-8859-1") + new String(commandData, "ISO-8859-1") + new String(loginBuf, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        // Returns false when encoding or sending fails; true only means the login was sent, and
        // the device's answer is handled later in parseReceivedPacket.
        if (!sendSessionString(strLogin)) {
            return false;
        }
        return true;
    }

    /**
     * Sends one binary request for several config items; a null or empty list sends nothing, and
     * an I/O failure while writing is ignored.
     */
    @Override
    public void requestConfigItems(ArrayList<Integer> items, boolean primary) {
        if (items != null && items.size() != 0) {
            int size = items.size();
            // primary selects opcode 1025 and otherwise 1031; the callers here pass false.
            int opcode = primary ? 1025 : 1031;
            CommandHeader command = new CommandHeader();
            command.command = opcode;
            // The payload is one fixed-size ConfigItemRequest per item, so three items make the
            // data length three times ConfigItemRequest.headerSize().
            command.dataLength = ConfigItemRequest.headerSize() * size;
            PacketHeader packet = new PacketHeader();
            packet.magic = 825307441;
            packet.length = extraHeaderLength + command.dataLength;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.write(packet.toBytes());
                dos.write(command.toBytes());
                ConfigItemRequest request = new ConfigItemRequest();
                // One request object is reused: only its item id changes, while index, channel and
                // length stay 0 for each item.
                for (int i = 0; i < size; i++) {
                    request.itemId = (short) items.get(i).intValue();
                    request.index = 0;
                    request.channel = 0;
                    request.length = 0;
                    dos.write(request.toBytes());
                }
                sendSessionBytes(baos.toByteArray(), baos.size());
                baos.close();
                dos.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Ids of 0 or below are refused without sending; otherwise the delete reply, type 65542,
     * reaches parseAudioAlarmOpr.
     */
    @Override
    public boolean deleteCustomAudioAlarm(int channel, int id) {
        if (id <= 0) {
            return false;
        }
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\">\n<types>\n</types>\n<deleteAudioAlarm>\n<id type=\"uint32\">%d</id>\n</deleteAudioAlarm>\n</config>",
                Integer.valueOf(id));
        sendCommand("DeleteCustomizeAudioAlarm", 65542, strCommand, strCommand.length());
        return true;
    }

    @Override
    public boolean isTalkSupported() {
        return supportsTalk;
    }

    @Override
    public boolean isFaceSupported(int channel) {
        return supportsFaceFlag;
    }

    /**
     * The reply, type 65558, goes to parseSdCardStatus and on to onSdCardStatus.
     */
    @Override
    public void requestSdCardStatus() {
        sendCommand("GetSdCardStatus", 65558, null, 0);
    }

    /**
     * Opens or closes one channel by its 1-based number and sends the new channel mask at once, or
     * later from the refresh timer when the stream list is not there yet.
     */
    @Override
    public void updateChannelMask(int channel, boolean on, boolean off, boolean anyStreamEnabled) {
        // Channel n maps to bit n-1: channel 3 gives 1 << 2, which is 4.
        int mask = 1 << channel - 1;
        pendingRefresh = anyStreamEnabled;
        // Closing clears the channel's bit; otherwise the bit is set and pushPending is cleared.
        if (!off) {
            pushPending = false;
            desiredMask = mask | desiredMask;
        } else {
            desiredMask = ~mask & desiredMask;
        }
        // Without a stream list sendChannelSwitch cannot pick a stream, so the refresh timer
        // retries until fileList exists.
        if (fileList == null) {
            startRefreshTimer();
            return;
        }
        // Only the first switch of the session carries firstStream true.
        sendChannelSwitch(desiredMask, firstStreamCmd, anyStreamEnabled);
        firstStreamCmd = false;
    }

    @Override
    public boolean isLiveAudioSupported() {
        return supportsLiveAudio;
    }

    /**
     * Renames a custom alarm sound; a null item or an empty name sends nothing and returns false.
     * The XML repeats the last list's counts, and its reply, type 65540, is handled as the Set
     * operation.
     */
    @Override
    public boolean setCustomAudioAlarm(int channel, ServerMessage.AudioAlarmList.Item item) {
        if (item != null && !TextUtils.isEmpty(item.name)) {
            String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><audioAlarmOut>\n<customize type=\"list\" maxCount=\"%d\" count=\"%d\"><item><id type=\"uint32\">%d</id><audioName type=\"string\" maxLen=\"128\"><![CDATA[%s]]></audioName></item></customize></audioAlarmOut></config>",
                    Integer.valueOf(audioMaxCount), Integer.valueOf(audioCount), Integer.valueOf(item.id), item.name);
            sendCommand("SetAudioAlarmOutConfig", 65540, strCommand, strCommand.length());
            return true;
        }
        return false;
    }

    /**
     * Playback frame ticks carry the slot saved by sendAddFaceSentinel.
     */
    @Override
    public void onPlaybackFrame(Channel channel, int type, int data) {
        onFrameTick(type, data, streamSlotOffset);
    }

    /**
     * Like updateChannelMask, but takes a whole bit mask so several channels change in one packet.
     */
    @Override
    public void updateChannelMaskBits(long mask, boolean on, boolean off, boolean anyStreamEnabled) {
        pendingRefresh = anyStreamEnabled;
        if (!off) {
            pushPending = false;
            desiredMask = (int) (mask | desiredMask);
        } else {
            desiredMask = (int) (~mask & desiredMask);
        }
        if (fileList == null) {
            startRefreshTimer();
            return;
        }
        sendChannelSwitch(desiredMask, firstStreamCmd, anyStreamEnabled);
        firstStreamCmd = false;
    }

    /** The names of the device's channels, in the order of its channel list. */
    @Override
    public ArrayList<String> getNames2() {
        ArrayList<String> names = new ArrayList<>();
        for (ChannelItem channel : getChannelList()) {
            names.add(channel.name);
        }
        return names;
    }

    /** The channels an NVR's windows open or close (1-based), as the bits of the mask. */
    @Override
    public void onChannelList(List<Integer> channels, boolean on, boolean off, boolean anyStreamEnabled) {
        // Channel numbers are 1-based: channels 1 and 3 give mask 0b101, which is 5.
        long mask = 0L;
        for (int channel : channels) {
            mask |= 1L << channel - 1;
        }
        updateChannelMaskBits(mask, on, off, anyStreamEnabled);
    }

    @Override
    public boolean isSmartEventsSupported() {
        return supportsSmartEvents;
    }

    /**
     * Handles each command that handleCommand does not take itself. The command header sits at
     * offset in recvBufferAlt for a joined fragmented packet, or at m_iReadPos plus offset in
     * m_receiveBuffer, and its payload starts extraHeaderLength bytes later.
     */
    public void parseReceivedPacket(int offset, boolean fromAlt) {
        EventReport report = null;
        CommandHeader commandHeader = null;
        try {
            // An unparsable command header stops the method; the event report is parsed for every
            // command but only the event cases read it.
            if (!fromAlt) {
                commandHeader = CommandHeader.parse(m_receiveBuffer, m_iReadPos + offset);
            } else {
                commandHeader = CommandHeader.parse(recvBufferAlt, offset);
            }
        } catch (IOException e) {}
        try {
            if (!fromAlt) {
                report = EventReport.parse(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
            } else {
                report = EventReport.parse(recvBufferAlt, extraHeaderLength + offset);
            }
        } catch (IOException e) {}
        if (commandHeader == null) {
            return;
        }
        int command = commandHeader.command;
        int eventState = 0;
        switch (command) {
            // The reply to the login: parseDeviceVersion reads the device description, and on a
            // first connection the message timer gives way to the connect check timer while config
            // items 3918 and 3646 are requested.
            case 16777473:
                parseDeviceVersion(offset, fromAlt);
                if (!connectionReady) {
                    stopMessageTimer();
                    startConnectCheckTimer();
                    ArrayList<Integer> items = new ArrayList<>();
                    items.add(Integer.valueOf(3918));
                    items.add(Integer.valueOf(3646));
                    configPending = true;
                    requestConfigItems(items, false);
                }
                break;
            case 16777474:
                {
                    // Reads the status int that follows the command header and reports it to every
                    // listener as the error type, with status code 1.
                    int state = PacketUtil.readInt(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
                    synchronized (this) {
                        // The reset runs later on the scheduler rather than inside the receive
                        // path that is still reading this packet.
                        TaskScheduler.getInstance().schedule(0, 0L, new TaskCallback() {
                            @Override
                            public void onTick(int arg) {
                                ServerIpCamera.this.reset();
                            }
                        });
                    }
                    notifyDeviceStatus(currentAddress, state);
                    DeviceInfo2 info = new DeviceInfo2();
                    info.setErrType(state);
                    info.setServerAddress(currentAddress);
                    notifyVideoStart(this, info, 1);
                    if (statusListener != null) {
                        DeviceInfo2 listenerInfo = new DeviceInfo2();
                        listenerInfo.setErrType(state);
                        listenerInfo.setServerAddress(currentAddress);
                        statusListener.onDeviceStatus(this, listenerInfo, 1, serverName);
                    }
                    break;
                }
            // Copies the config reply out of the receive buffer, so handleConfigReply and the
            // callback keep their own bytes after the buffer moves on.
            case 16778245:
                {
                    AppLog.d("ServerIPCamera", "-----ipc---reply configure data in plus----------");
                    int dataOffset = m_iReadPos + offset + extraHeaderLength;
                    int length = commandHeader.dataLength;
                    byte[] data = new byte[length];
                    System.arraycopy(m_receiveBuffer, dataOffset, data, 0, length);
                    handleConfigReply(data, commandHeader.dataLength);
                    NotifyCallback callback = this.serverCallback;
                    if (callback != null) {
                        callback.onData(this, commandHeader.command, data, commandHeader.dataLength);
                    }
                    break;
                }
            case 16778252:
                {
                    int dataOffset = m_iReadPos + offset + extraHeaderLength;
                    // Empty payloads and frames whose block size is smaller than FrameLimits'
                    // header are dropped before anything is copied.
                    if (commandHeader.dataLength == 0) {
                        return;
                    }
                    try {
                        if (FrameHeader.parse(m_receiveBuffer, dataOffset).blockSize < FrameLimits.headerSize()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    int length = commandHeader.dataLength;
                    byte[] table = new byte[length];
                    System.arraycopy(m_receiveBuffer, dataOffset, table, 0, length);
                    try {
                        NotifyCallback callback = this.notifyCallback;
                        if (callback != null) {
                            callback.onOverlayData(table, length, 0, this);
                        }
                        break;
                    } catch (Exception e) {
                        AppLog.e("ServerIPCamera", currentAddress + ":" + e.toString());
                        break;
                    }
                }
            case 16778253:
                {
                    int dataOffset = m_iReadPos + offset + extraHeaderLength;
                    int length = commandHeader.dataLength;
                    byte[] tmpBuf = new byte[length];
                    System.arraycopy(m_receiveBuffer, dataOffset, tmpBuf, 0, length);
                    break;
                }
            // Alarm start: the level listener hears true, and firstAudio makes the next talk audio
            // frame set up decoding and playback.
            case 16779009:
                {
                    firstAudio = true;
                    alarmFlag = true;
                    DeviceStatusListener listener = this.levelListener;
                    if (listener != null) {
                        listener.onAlarmState(true, currentAddress, 0);
                    }
                    break;
                }
            // Alarm end: the level listener hears false; firstAudio and alarmFlag are left as they
            // are.
            case 16779010:
                {
                    DeviceStatusListener listener = this.levelListener;
                    if (listener != null) {
                        listener.onAlarmState(false, currentAddress, 0);
                    }
                    break;
                }
            // Sets or clears one channel's bit in the event mask: channel 2 with state 1 ORs in 1
            // << 2, which is 4, and any other state clears it. Without a report the flag is 0 and
            // the mask stays unchanged.
            case 16780033:
                {
                    int channelFlag;
                    if (report != null) {
                        channelFlag = 1 << report.channel;
                        eventState = report.state;
                    } else {
                        channelFlag = 0;
                    }
                    if (eventState == 1) {
                        setEventMask(channelFlag | getEventMask());
                    } else {
                        setEventMask(~channelFlag & getEventMask());
                    }
                    NotifyCallback callback = this.notifyCallback;
                    if (callback != null) {
                        callback.onNotify(this, 2);
                    }
                    break;
                }
            // The same set-or-clear rule as the event mask, applied to the warning mask.
            case 16780034:
                {
                    int channelFlag;
                    if (report != null) {
                        channelFlag = 1 << report.channel;
                        eventState = report.state;
                    } else {
                        channelFlag = 0;
                    }
                    if (eventState == 1) {
                        setWarningMask(channelFlag | getWarningMask());
                    } else {
                        setWarningMask(~channelFlag & getWarningMask());
                    }
                    NotifyCallback callback = this.notifyCallback;
                    if (callback != null) {
                        callback.onNotify(this, 2);
                    }
                    break;
                }
            // A face detection frame; parseVfdFrame reads it from whichever buffer holds the
            // packet.
            case 16780045:
                try {
                    System.out.println("CMD_REPLY_VFD mDataLen = " + commandHeader.dataLength);
                    if (fromAlt) {
                        parseVfdFrame(recvBufferAlt, offset + extraHeaderLength);
                        break;
                    }
                    parseVfdFrame(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // Each of these alarm commands sets or clears the channel's bit in the alarm mask by
            // the report's state, then notifies with code 2.
            case 16780055:
            case 16780056:
            case 16780057:
            case 16780058:
            case 16780059:
            case 16780060:
            case 16780061:
            case 16780063:
            case 16780072:
            case 16780075:
            case 16780078:
                {
                    int channelFlag;
                    if (report != null) {
                        channelFlag = 1 << report.channel;
                        eventState = report.state;
                    } else {
                        channelFlag = 0;
                    }
                    if (eventState == 1) {
                        setAlarmMask(channelFlag | getAlarmMask());
                    } else {
                        setAlarmMask(~channelFlag & getAlarmMask());
                    }
                    NotifyCallback callback = this.notifyCallback;
                    if (callback != null) {
                        callback.onNotify(this, 2);
                    }
                    break;
                }
            // The list of smart types stored here decides what subscribeSmart and unsubscribeSmart
            // send.
            case 16781313:
                try {
                    System.out.println("get smart state length is " + commandHeader.dataLength);
                    parseSmartState(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // Stores the subscribe reply, whose server address unsubscribeSmart needs.
            case 16781314:
                try {
                    if (fromAlt) {
                        parseSmartSubscribeReply(recvBufferAlt, offset + extraHeaderLength);
                        break;
                    }
                    parseSmartSubscribeReply(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            case 16781316:
                try {
                    if (fromAlt) {
                        parseSmartUnsubscribeReply(recvBufferAlt, offset + extraHeaderLength);
                        break;
                    }
                    parseSmartUnsubscribeReply(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // A vehicle match frame with full and plate pictures, parsed into a 4098 result for
            // the stream listener.
            case 16785409:
                System.out.println("CMD_REPLY_VFD_MATCH_RESULT " + commandHeader.dataLength);
                try {
                    if (fromAlt) {
                        parseVehicleMatchFrame(recvBufferAlt, offset + extraHeaderLength);
                        break;
                    }
                    parseVehicleMatchFrame(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // The answer to a queued XML request: a MessageHeader gives the body length and the
            // sequence the request was sent with, and the body follows it.
            case 16846081:
                {
                    try {
                        byte[] source = fromAlt ? recvBufferAlt : m_receiveBuffer;
                        int base = fromAlt ? offset + extraHeaderLength : m_iReadPos + offset + extraHeaderLength;
                        MessageHeader message = MessageHeader.parse(source, base);
                        byte[] reply = new byte[message.length];
                        System.arraycopy(source, base + MessageHeader.headerSize(), reply, 0, message.length);
                        Log.d("ServerIPCamera", "cmdTTt mCurrentType = " + currentCommandType);
                        // The reply carries no type of its own, so it is matched with
                        // currentCommandType, the type of the one request allowed to be in flight.
                        dispatchReply(reply, message.length, currentCommandType, message.sequence);
                    } catch (Exception e) {
                        Log.e("ServerIPCamera", "cmdTTt e = " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // Clearing the type in finally, even when parsing throws, is what lets the
                        // queue timer and sendCommandQueued send the next request; without it the
                        // queue would never drain.
                        currentCommandType = 0;
                        Log.d("ServerIPCamera", "cmdTTt finally mCurrentType = " + currentCommandType);
                    }
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public boolean isThermalSupported(int channel) {
        return supportsThermalFlag;
    }

    /**
     * A frame with flag 2 only marks streamEndPending; the acknowledgement goes out on the next
     * tick, not in the middle of frame handling.
     */
    @Override
    public void onFrameTick(int type, int data, int slot) {
        if (streamEndPending) {
            streamEndPending = false;
            startEncoderAck();
        }
    }

    /**
     * Reads the device description that answers the login, builds its DeviceInfo2 for listeners
     * and sets the capability flags. It then starts the request queue and sends the first
     * requests, even when the reply could not be parsed.
     */
    public void parseDeviceVersion(int offset, boolean fromAlt) {
        try {
            DeviceInfoReply reply;
            if (!fromAlt) {
                reply = DeviceInfoReply.parse(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
            } else {
                reply = DeviceInfoReply.parse(recvBufferAlt, offset + extraHeaderLength);
            }
            byte encrypted = reply.encryptedStream;
            boolean enabled = true;
            stopEncoder(encrypted != 0);
            setChannelMode(1);
            DeviceInfo2 reqExtra = new DeviceInfo2();
            reqExtra.setSession(this);
            reqExtra.setChannel(7);
            reqExtra.setPushDevice(true);
            reqExtra.setSupportAudioState(reply.audioSupport != 0);
            reqExtra.setSupportTalkState(reply.talkSupport != 0);
            reqExtra.setSoftVersion("");
            reqExtra.setServerCmdPort(serverPort);
            reqExtra.setServerDataPort(dataPort);
            // The version prints as hex and is read two hex digits at a time from the right.
            // 0x04020100 gives 4.2.1, and 0x04020105 gives 4.2.1.beta5 because a non-zero lowest
            // pair becomes a beta suffix.
            int version = reply.softVersion;
            firmwareCode = version;
            isPtzDevice = reply.ptzFlag != 0;
            String versionHex = GlobalUnit.formatString("%X", version);
            String fix = versionHex.substring(versionHex.length() - 2);
            if (!fix.equals("00")) {
                reqExtra.setSoftVersion(".beta" + Integer.parseInt(fix.trim(), 16));
            }
            String rest;
            // Each remaining pair of hex digits becomes a dotted decimal part in front of those
            // already built; the last one or two digits left form the major number.
            for (rest = versionHex.substring(0, versionHex.length() - 2); rest.length() > 2; rest = rest.substring(0, rest.length() - 2)) {
                reqExtra.setSoftVersion("." + Integer.parseInt(rest.substring(rest.length() - 2).trim(), 16) + reqExtra.getSoftVersion());
            }
            reqExtra.setSoftVersion(Integer.parseInt(rest.trim(), 16) + reqExtra.getSoftVersion());
            softVersion = reqExtra.getSoftVersion();
            reqExtra.setSoftBuildDate(Integer.toString(reply.buildDate));
            reqExtra.setDeviceFrom(reply.deviceFrom);
            // Only a name with a NUL after at least one character is taken, and it is cut at that
            // NUL; otherwise deviceName keeps its old value.
            if (new String(reply.deviceName, "UTF-8").indexOf("\0") > 0) {
                reqExtra.setDeviceName(new String(reply.deviceName, "UTF-8").split("\0")[0].trim());
                deviceName = reqExtra.getDeviceName();
            }
            reqExtra.setMac(GlobalUnit.formatMacAddress(reply.mac));
            reqExtra.setActive(reply.active != 0);
            reqExtra.setDeviceID(reply.deviceId);
            supportsPtz = isPtzDevice;
            reqExtra.setPushState(false);
            reqExtra.setNetDeviceType(1);
            reqExtra.setNetProductType(1);
            reqExtra.setEncryptType(encryptEnabled);
            reqExtra.setEncryptParam(encryptKey);
            reqExtra.setNetProtocolVer(deviceFlags);
            reqExtra.setNetVideoInputNum(channelIndex);
            reqExtra.setTotalAudioChannelCount(streamType);
            reqExtra.setErrType(-1);
            // Reset because applyColorConfig ORs each default colour byte into colorValue; without
            // it the bytes of an earlier session would mix with the new ones.
            colorValue = 0;
            supportsSnapshot = reply.snapshotFlag == 1;
            supportsVideoFlag = reply.videoFlag == 1;
            hasSmartAlarm = reply.smartAlarmFlag == 1;
            int faceFlag = reply.faceFlag;
            supportsFaceFlag = faceFlag == 1;
            // Either the face or the face-match flag counts as smart support, which
            // isSmartSupported reads together with the thermal flag.
            supportsThermal = faceFlag == 1 || reply.faceMatchFlag == 1;
            supportsThermalFlag = reply.thermalFlag == 1;
            int temperatureFlag = reply.temperatureFlag;
            supportsTemperature = temperatureFlag == 1;
            // enabled is never changed, so temperatureEnabled ends up equal to
            // supportsTemperature.
            temperatureEnabled = temperatureFlag != 1 ? false : enabled;
            DeviceStatusListener listener = this.statusListener;
            if (listener != null) {
                listener.onDeviceStatus(this, reqExtra, 0, serverName);
            }
            notifyVideoStart(this, reqExtra, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Order matters: startQueueTimer empties the queue and resets currentCommandType first, so
        // GetDeviceInfo leaves at once and the image and upgrade requests queue behind it.
        startQueueTimer();
        requestDeviceInfo();
        requestSmartEventInfo();
        requestCloudUpgradeInfo();
    }

    /** An IP camera has a motion configuration (requestMotionConfig), so it raises motion alarms. */
    @Override
    public boolean isSupportMotion() {
        return true;
    }

    /** People are detected by the smart alarms that the device-info reply announces. */
    @Override
    public boolean isSupportPersonDetect() {
        return hasSmartAlarm;
    }

    @Override
    public boolean isFaceMatchSupported(int channel) {
        return supportsFaceFlag;
    }

    /**
     * Starts (command 2307) or stops (2312) downloading a recording for backup. Starting registers
     * the channel under its id as the current backup so frames go to BackupManager; stopping drops
     * the current backup.
     */
    @Override
    public boolean supportsDeviceAudio(Channel channel, boolean isBackup, int param, int startTime, int endTime, int slot, boolean replay) {
        AppLog.d("ServerIPCamera", "requestBackupFile:" + currentBackupId + ", isBackup:" + isBackup + ", startTime:" + startTime + ", endTime:" + endTime);
        int cmd;
        if (isBackup) {
            String id = currentBackupId = channel.getId();
            backupTasks.put(id, new ServerMessage.BackupEntry(param, channel));
            BackupManager.getInstance().addTask(channel.getId());
            cmd = 2307;
        } else {
            backupTasks.remove(currentBackupId);
            currentBackupId = "";
            cmd = 2312;
        }
        // Audio format is always announced again, but video format only for a start, since 2307 is
        // the start command.
        firstFrame = true;
        if (cmd == 2307) {
            firstVideo = true;
        }
        FaceFilesStruct playBackCommand = new FaceFilesStruct();
        playBackCommand.startTime = startTime;
        playBackCommand.endTime = endTime;
        playBackCommand.channelCount = 1;
        playBackCommand.streamIndex = 0;
        playBackCommand.fileMask = 1331200;
        playBackCommand.reserved[0] = 0;
        playBackCommand.channel = param;
        PacketHeader packet = new PacketHeader();
        CommandHeader commandHeader = new CommandHeader();
        commandHeader.command = cmd;
        commandHeader.dataLength = FaceFilesStruct.headerSize();
        packet.magic = 825307441;
        packet.length = CommandHeader.headerSize() + commandHeader.dataLength;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.write(packet.toBytes(), 0, headerLength);
            dos.write(commandHeader.toBytes(), 0, extraHeaderLength);
            dos.write(playBackCommand.toBytes(), 0, FaceFilesStruct.headerSize());
            sendSessionBytes(baos.toByteArray(), baos.size());
            dos.close();
            baos.close();
        } catch (IOException e) {
            AppLog.printError(e);
        }
        return true;
    }

    @Override
    public boolean isAudioInSupported() {
        return supportsAudioIn;
    }

    /**
     * Face, face-match or thermal support each count as smart support.
     */
    @Override
    public boolean isSmartSupported(int channel) {
        return supportsThermal || supportsThermalFlag;
    }

    /**
     * Sends the bytes unchanged as the payload of command 1040 behind the usual packet and command
     * headers.
     */
    @Override
    public void sendTransparentData(long channel, byte[] data) {
        PacketHeader packet = new PacketHeader();
        CommandHeader command = new CommandHeader();
        command.command = 1040;
        int length = command.dataLength = data.length;
        packet.magic = 825307441;
        packet.length = extraHeaderLength + length;
        byte[] packetBuf;
        byte[] commandBuf;
        try {
            packetBuf = packet.toBytes();
            commandBuf = command.toBytes();
        } catch (IOException e) {
            return;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1") + new String(data, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        sendSessionString(tmpStr);
    }

    @Override
    public boolean hasImageConfig(int channel) {
        return imageConfig != null;
    }

    /**
     * Steps a yyyy-MM text back one month: 10-05 gives 10-04 and 10-01 gives 9-12. Text without a
     * dash, or a result with a year of 0 or less, gives an empty string.
     */
    public final String previousMonth(String yearMonth) {
        String[] parts = yearMonth.split("-");
        if (parts.length >= 2) {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]) - 1;
            if (month <= 0) {
                month = 12;
                year--;
            }
            if (year > 0) {
                return String.format("%d-%02d", Integer.valueOf(year), Integer.valueOf(month));
            }
        }
        return "";
    }

    /**
     * Asks for the recordings of one channel between two epoch-second times; the reply, type
     * 65537, goes to parseRecordInfoList.
     */
    @Override
    public void requestRecordInfo(int channel, int startTime, int endTime) {
        StringBuffer buffer = new StringBuffer();
        String[] types = {"manual", "schedule", "motion", "sensor", "intel detection", "nic broken"};
        for (int i = 0; i < 6; i++) {
            buffer.append(GlobalUnit.formatString("<item>%s</item>", String.valueOf(types[i])));
        }
        SimpleDateFormat format = GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss");
        // Times are formatted as local text and also converted to UTC text, since the query sends
        // both forms.
        String start = format.format(new Date(startTime * 1000L));
        String end = format.format(new Date(endTime * 1000L));
        // The channel goes in braces as channel + 1, so the 0-based channel 0 is sent as {1}.
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><queryCondition>  <condition>    <chlId type=\"string\">{%s}</chlId>    <startTime type=\"string\">%s</startTime>    <endTime type=\"string\">%s</endTime>    <startTimeUtc type=\"string\">%s</startTimeUtc>    <endTimeUtc type=\"string\">%s</endTimeUtc>    <recType type=\"recType\">      <item>schedule</item>      <item>manual</item>      <item>off-line</item>      <item>motion</item>      <item>sensor</item>      <item>tripwire</item>      <item>perimeter</item>      <item>osc</item>      <item>avd</item>      <item>cpc</item>      <item>cdd</item>      <item>ipd</item>      <item>vfd</item>      <item>vehicle</item>      <item>aoileave</item>      <item>aoientry</item>      <item>passlinecount</item>      <item>traffic</item>      <item>tamper</item>      <item>temperature</item>      <item>wearmask</item>      <item>pir</item>    </recType>  </condition></queryCondition>",
                String.valueOf(channel + 1), start, end, DateUtils.localToUtc(start, "yyyy-MM-dd HH:mm:ss"), DateUtils.localToUtc(end, "yyyy-MM-dd HH:mm:ss"));
        sendCommand("GetRecordInfo", 65537, new String(strCommand), strCommand.length());
    }

    @Override
    public void setAudioAlarmOutConfig(int channel, boolean onOff) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><audioAlarmOut><switch type=\"boolean\">%s</switch></audioAlarmOut></config>",
                onOff ? "true" : "false");
        sendCommand("SetAudioAlarmOutConfig", 8277, strCommand, strCommand.length());
    }

    /**
     * Maps a recording type name to the record-type bit mask used by RecordFileInfo. Normal
     * recordings give 1, motion, smart types and pir have their own masks, sensor keeps the
     * starting 8, and unknown names give 0.
     */
    public final int recordTypeMask(String recordType) {
        int mask = 8;
        switch (recordType) {
            case "manual":
            case "off-line":
            case "schedule":
                mask = 1;
                break;
            case "motion":
                mask = 201326596;
                break;
            case "traffic":
            case "tamper":
            case "wearmask":
            case "avd":
            case "cdd":
            case "cpc":
            case "ipd":
            case "osc":
            case "vfd":
            case "aoientry":
            case "aoileave":
            case "temperature":
            case "vehicle":
            case "perimeter":
            case "tripwire":
            case "passlinecount":
                mask = 6283008;
                break;
            case "sensor":
                break;
            case "pir":
                mask = 33554432;
                break;
            default:
                mask = 0;
                break;
        }
        return mask;
    }

    /**
     * Sends an XML body under reply type 12288; dispatchReply hands the answer to replyListener
     * together with replyKey.
     */
    @Override
    public void sendCredentials(String replyKey, String cgiName, String body) {
        sendCommandQueued(cgiName, 12288, body, body.length(), replyKey);
    }

    @Override
    public void setWhiteLightAlarmOutConfig(int channel, boolean onOff) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><whiteLightAlarmOut><switch type=\"boolean\">%s</switch></whiteLightAlarmOut></config>",
                onOff ? "true" : "false");
        sendCommand("SetWhiteLightAlarmOutConfig", 8275, strCommand, strCommand.length());
    }

    /**
     * requestConfigItems writes the ids out before it returns, so clearing the list afterwards
     * cannot change the request.
     */
    @Override
    public void requestPresetLists(int channel) {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(2064));
        list.add(Integer.valueOf(2128));
        requestConfigItems(list, false);
        list.clear();
    }

    /**
     * Writes the white-light mode, strength and on and off times; the reply, type 12297, goes to
     * parseRestoreImage.
     */
    @Override
    public void setImageConfig(DeviceInfo deviceInfo, int channel) {
        String strCommand = String.format("<?xml version='1.0' encoding='UTF-8'?><config version='1.7' xmlns='http://www.ipc.com/ver10'><image><WhitelightMode type='WhitelightMode' default='off'>%s</WhitelightMode><WhitelightStrength type='uint32' min='1' max='100' default='50' >%d</WhitelightStrength><WhitelightOnTime type='string' default='00:00'>%s</WhitelightOnTime><WhitelightOffTime type='string' default='23:59'>%s</WhitelightOffTime></image></config>",
                deviceInfo.mode, Integer.valueOf(deviceInfo.strength), deviceInfo.onTime, deviceInfo.offTime);
        sendCommand("SetImageConfig", 12297, strCommand, strCommand.length());
    }

    /**
     * Cancels the smart events picked by subscribeSmart, addressed to the server named in the last
     * subscribe reply, and does nothing without a stored subscription and reply.
     */
    @Override
    public void unsubscribeSmart() {
        if (this.smartSubscription != null && subscribeReply != null) {
            Log.i("parsevfd unsubreq", "unsubscribeSmart");
            SmartSubscribeRequest request = new SmartSubscribeRequest();
            request.serverAddress = subscribeReply.serverAddress;
            int i = 0;
            int count = 0;
            while (true) {
                SmartSubscriptionInfo subscription = this.smartSubscription;
                if (i >= subscription.count) {
                    break;
                }
                int smartType = subscription.states[i].smartType;
                // Only smart types 9 and 10 are listed, each with the same event mask that
                // subscribeSmart used.
                if (9 == smartType) {
                    request.items[count] = new SmartEventItem();
                    SmartEventItem[] items = request.items;
                    items[count].smartType = 9;
                    items[count].eventMask = 17895697;
                    count++;
                } else if (10 == smartType) {
                    request.items[count] = new SmartEventItem();
                    SmartEventItem[] items = request.items;
                    items[count].smartType = 10;
                    items[count].eventMask = 17895697;
                    count++;
                }
                i++;
            }
            request.count = count;
            // The reply is dropped before sending, so a repeated call cannot send a second
            // cancellation.
            subscribeReply = null;
            try {
                sendSubCommand(4100, request.toBytes(), SmartSubscribeRequest.headerSize());
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Sends alarm linkage command 1538. Types 16, 22 and 23 map to linkage types 2, 4 and 5 and
     * carry a channel value; any other type sends linkage 0 with no channel value.
     */
    @Override
    public void setAlarmLinkage(int type, int value, int channel, int alarmOutParam) {
        PacketHeader packetHeader = new PacketHeader();
        CommandHeader commandHeader = new CommandHeader();
        AlarmLinkagePacket obj = new AlarmLinkagePacket();
        int linkageType;
        if (type == 16) {
            linkageType = 2;
            // Firmware codes at or above the value in protocolVersion take the value as given,
            // older ones take value + 1; types 22 and 23 always add one.
            if (firmwareCode >= 67240192L) {
                obj.channelValue = value;
            } else {
                obj.channelValue = value + 1;
            }
        } else if (type == 22) {
            linkageType = 4;
            obj.channelValue = value + 1;
        } else if (type == 23) {
            linkageType = 5;
            obj.channelValue = value + 1;
        } else {
            linkageType = 0;
        }
        obj.linkageType = linkageType;
        obj.alarmOutParam = alarmOutParam;
        commandHeader.command = 1538;
        int length = commandHeader.dataLength = AlarmLinkagePacket.headerSize();
        packetHeader.magic = 825307441;
        packetHeader.length = extraHeaderLength + length;
        byte[] packetBuf;
        byte[] commandBuf;
        byte[] objBuf;
        try {
            packetBuf = packetHeader.toBytes();
            commandBuf = commandHeader.toBytes();
            objBuf = obj.toBytes();
        } catch (IOException e) {
            return;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1") + new String(objBuf, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        sendSessionString(tmpStr);
    }

    /**
     * Queries with query type 3 under command 515 and returns false only when building or sending
     * fails.
     */
    @Override
    public boolean sendAudioAlarmQuery(int channel) {
        PacketHeader packetHeader = new PacketHeader();
        CommandHeader commandHeader = new CommandHeader();
        AlarmLinkagePacket obj = new AlarmLinkagePacket();
        obj.queryType = 3;
        commandHeader.command = 515;
        int length = commandHeader.dataLength = AlarmLinkagePacket.headerSize();
        packetHeader.magic = 825307441;
        packetHeader.length = extraHeaderLength + length;
        byte[] packetBuf;
        byte[] commandBuf;
        byte[] queryBuf;
        try {
            packetBuf = packetHeader.toBytes();
            commandBuf = commandHeader.toBytes();
            queryBuf = obj.toBytes();
        } catch (IOException e) {
            return false;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1") + new String(queryBuf, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        if (!sendSessionString(tmpStr)) {
            return false;
        }
        return true;
    }

    /**
     * Same request-and-wait scheme as searchSnapVehicleByKey, for a face; replies of type 65546
     * are matched oldest first by parseSnapFaceByKey.
     */
    @Override
    public void searchSnapFaceByKey(ServerMessage.SearchData.SearchResult element, int srcType, boolean isSearchPerson, ServerCommon.ResponseCallback callback) {
        responsesLock.lock();
        if (pendingResponses == null) {
            pendingResponses = new ArrayList<>();
        }
        String findString = GlobalUnit.formatString("picId=%s,chlId=%s,frameTime=%s,position=%s", element.snapId, element.channelId, element.snapTime, String.valueOf(srcType));
        for (ServerMessage.PendingQuery query : pendingResponses) {
            if (query != null && query.key.equals(findString)) {
                responsesLock.unlock();
                return;
            }
        }
        pendingResponses.add(new ServerMessage.PendingQuery(srcType, findString, callback));
        responsesLock.unlock();
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><snapTime type=\"uint64\">%s</snapTime><faceID type=\"uint32\">%d</faceID><requestPanoramicPic type=\"boolean\">false</requestPanoramicPic><requestPersonPic type=\"boolean\">false</requestPersonPic></search></config>",
                element.snapTime, element.snapId);
        sendCommand("SearchSnapFaceByKey", 65546, strCommand, strCommand.length());
    }

    /**
     * The caller's XML fragment is wrapped in the config element and sent under type 4161, whose
     * reply goes to serverCallback.
     */
    @Override
    public void setImageConfigText(int channel, String tag, String value) {
        String str = "<?xml version='1.0' encoding='UTF-8'?><config version='1.7' xmlns='http://www.ipc.com/ver10'>" + value
                + "</config>";
        sendCommand("SetImageConfig", 4161, str, str.length());
    }

    /**
     * Plate searches take two round trips: the saved arguments wait in searchParams while a
     * readiness request of type 65551 goes out, and parseSearchByPlateInfo starts the real search
     * only when the device answers normal.
     */
    @Override
    public boolean searchByPlate(String startTime, String endTime, List<ComboItem> list, String plate) {
        searchParams.clear();
        searchParams.add(startTime);
        searchParams.add(endTime);
        searchParams.add(list);
        searchParams.add(plate);
        sendCommand("GetSdCardStatus", 65551,
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"></config>",
                102);
        return true;
    }

    /**
     * Wraps the given bytes in command 1032; sendColorOperation sends its item block through it.
     */
    @Override
    public void sendDataPacket(byte[] buf, int len) {
        CommandHeader command = new CommandHeader();
        command.command = 1032;
        command.dataLength = len;
        PacketHeader packet = new PacketHeader();
        packet.magic = 825307441;
        packet.length = extraHeaderLength + command.dataLength;
        byte[] packetBuf;
        byte[] commandBuf;
        try {
            packetBuf = packet.toBytes();
            commandBuf = command.toBytes();
        } catch (IOException e) {
            return;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1") + new String(buf, "ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        sendSessionString(tmpStr);
    }

    @Override
    public void unlockByAdmin(int channel) {
        sendCommand("UnLockingByAdmin", 65553, null, 0);
    }

    /**
     * While notifyCallbackLocked is set the current callback stays and the new one is ignored.
     */
    @Override
    public void setNotifyCallback(NotifyCallback callback) {
        if (notifyCallbackLocked) {
            return;
        }
        this.notifyCallback = callback;
    }

    /**
     * Firmware 4.0.0 or later counts as the new protocol.
     */
    public final boolean isNewProtocol() {
        return GlobalUnit.compareVersions(softVersion, "4.0.0", "\\.") >= 0;
    }

    @Override
    public boolean isPirSupported(int channel) {
        return supportsPirAlarm;
    }

    /**
     * Goes to preset index on start (command 2817) and sends 2818 otherwise.
     */
    @Override
    public void sendPresetCommand(boolean start, int index) {
        IndexPayload payload = new IndexPayload();
        payload.index = index;
        CommandHeader command = new CommandHeader();
        command.command = start ? 2817 : 2818;
        command.dataLength = IndexPayload.headerSize();
        PacketHeader packet = new PacketHeader();
        packet.magic = 825307441;
        packet.length = extraHeaderLength + command.dataLength;
        byte[] packetBuf;
        byte[] commandBuf;
        byte[] payloadBuf;
        try {
            packetBuf = packet.toBytes();
            commandBuf = command.toBytes();
            payloadBuf = payload.toBytes();
        } catch (IOException e) {
            return;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1") + new String(payloadBuf, "ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        sendSessionString(tmpStr);
    }

    @Override
    public void requestTripwireConfig() {
        sendCommand("GetTripwireConfig", 65556, null, 0);
    }

    /**
     * Builds the HTTP POST text for one XML request, with the cgi name as the path and Basic
     * authorization from the stored credentials.
     */
    public final String buildHttpRequest(String host, String cgiName, String data, int length) {
        // Content-Length is corrected to UTF-8 bytes by adding the byte count and subtracting the
        // char count: a body of 10 chars holding one two-byte char gives 10 + 11 - 10 = 11.
        int contentLength = data != null && length > 0 ? length + data.getBytes(java.nio.charset.StandardCharsets.UTF_8).length - data.length() : length;
        String header = GlobalUnit.formatString("POST /%s HTTP/1.1\r\nHost: %s\r\nAccept: text/html,application/xhtml+xml,application/xml;\r\nAuthorization: Basic %s\r\nContent-Length: %d\r\nContent-Type: text/plain;charset=UTF-8\r\nConnection: keep-alive\r\n\r\n",
                cgiName, host, Base64.encodeToString(GlobalUnit.formatString("%s:%s", loginUser, loginPassword).getBytes(), 0), contentLength);
        // A body is sent only when it is non-null and its length is positive, followed by a NUL;
        // otherwise the header alone is sent.
        return data != null && length > 0 ? GlobalUnit.formatString("%s%s\0", header, data) : header;
    }

    /**
     * True for new-protocol firmware when GlobalUnit.isAlnumString rejects currentAddress; it
     * decides which colour parser onCommandData uses and the page size set in
     * buildConfigRequestList.
     */
    public final boolean isMotionEventEnabled() {
        return isNewProtocol() && !GlobalUnit.isAlnumString(currentAddress);
    }

    @Override
    public void formatSdCard() {
        sendCommand("FormatSdCard", 65571,
                "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<config version=\"1.0\" xmlns=\"http://www.ipc.com/ver10\">\n<sdCardInfo>\n<picPercent>10</picPercent>\n</sdCardInfo>\n</config>",
                160);
    }

    /**
     * Replaces any running refresh timer; its task first runs after 500 ms and then every 3 s
     * until the stream list exists, sends the channel switch once and stops itself.
     */
    public void startRefreshTimer() {
        stopRefreshTimer();
        refreshTimer = new Timer();
        TimerTask task = refreshTask = new TimerTask() {
            @Override
            public void run() {
                ServerIpCamera camera = ServerIpCamera.this;
                if (camera.fileList != null) {
                    camera.sendChannelSwitch(camera.desiredMask, camera.firstStreamCmd, camera.pendingRefresh);
                    ServerIpCamera current = ServerIpCamera.this;
                    current.firstStreamCmd = false;
                    current.stopRefreshTimer();
                }
            }
        };
        refreshTimer.schedule(task, 500L, 3000L);
    }

    /**
     * The power mode of a GetPowerConfig reply goes to onPowerConfig.
     */
    public final void parsePowerConfig(String strData) {
        Log.i("ServerIPCamera", "paresPowerConfig" + strData);
        MotionConfig config = MotionConfig.parse(strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onPowerConfig(config.mode);
        }
    }

    /**
     * The config items read by a colour GET; 593 to 596, 3623 to 3626 and 3651 to 3654 are the
     * ones applyColorConfig stores.
     */
    public final ArrayList<Integer> buildConfigRequestList() {
        if (isMotionEventEnabled()) {
            listPageSize = 12;
        }
        ArrayList<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(3623));
        list.add(Integer.valueOf(3624));
        list.add(Integer.valueOf(3625));
        list.add(Integer.valueOf(3626));
        list.add(Integer.valueOf(3657));
        list.add(Integer.valueOf(3658));
        list.add(Integer.valueOf(3660));
        list.add(Integer.valueOf(3664));
        list.add(Integer.valueOf(3662));
        list.add(Integer.valueOf(3684));
        list.add(Integer.valueOf(3683));
        list.add(Integer.valueOf(3699));
        list.add(Integer.valueOf(3647));
        list.add(Integer.valueOf(3648));
        list.add(Integer.valueOf(3692));
        list.add(Integer.valueOf(3675));
        list.add(Integer.valueOf(3687));
        list.add(Integer.valueOf(3693));
        list.add(Integer.valueOf(3694));
        list.add(Integer.valueOf(3689));
        list.add(Integer.valueOf(3688));
        list.add(Integer.valueOf(3678));
        list.add(Integer.valueOf(3680));
        list.add(Integer.valueOf(3690));
        list.add(Integer.valueOf(3691));
        list.add(Integer.valueOf(2818));
        list.add(Integer.valueOf(3649));
        list.add(Integer.valueOf(3651));
        list.add(Integer.valueOf(3652));
        list.add(Integer.valueOf(3653));
        list.add(Integer.valueOf(3654));
        list.add(Integer.valueOf(593));
        list.add(Integer.valueOf(594));
        list.add(Integer.valueOf(595));
        list.add(Integer.valueOf(596));
        list.add(Integer.valueOf(3698));
        list.add(Integer.valueOf(3655));
        list.add(Integer.valueOf(599));
        list.add(Integer.valueOf(3656));
        list.add(Integer.valueOf(3661));
        list.add(Integer.valueOf(3663));
        list.add(Integer.valueOf(3665));
        list.add(Integer.valueOf(600));
        list.add(Integer.valueOf(601));
        list.add(Integer.valueOf(603));
        list.add(Integer.valueOf(602));
        list.add(Integer.valueOf(3905));
        list.add(Integer.valueOf(3904));
        list.add(Integer.valueOf(3924));
        list.add(Integer.valueOf(597));
        list.add(Integer.valueOf(598));
        list.add(Integer.valueOf(3914));
        list.add(Integer.valueOf(605));
        list.add(Integer.valueOf(3908));
        list.add(Integer.valueOf(3915));
        list.add(Integer.valueOf(3916));
        list.add(Integer.valueOf(3909));
        list.add(Integer.valueOf(3910));
        list.add(Integer.valueOf(3920));
        list.add(Integer.valueOf(3679));
        list.add(Integer.valueOf(3893));
        list.add(Integer.valueOf(3894));
        list.add(Integer.valueOf(3912));
        list.add(Integer.valueOf(3913));
        list.add(Integer.valueOf(3918));
        return list;
    }

    /**
     * Stores the upgrade info, sets the flag by whether the reply mentions newVersionInfo and
     * tells listeners with code 12298 when the device entry still exists.
     */
    public final void parseCloudUpgradeInfo(String strData) {
        Log.i("ServerIPCamera", "parseCloudUpgrade" + strData);
        updateUpgradeInfo(strData);
        if (strData.contains("newVersionInfo")) {
            cloudUpgradeFlag = 1;
        } else {
            cloudUpgradeFlag = 0;
        }
        DeviceInfo2 device = getDeviceInfo(false);
        if (device != null) {
            notifyVideoData(device, 12298);
        }
    }

    /**
     * Only the time range goes into the request; the reply, type 65545, goes to
     * parseFaceSearchResult.
     */
    @Override
    public void searchFaceByTime(String startTime, String endTime, byte[] weektime, int minAge, int maxAge, int sex, int minTemperature, int maxTemperature, int wearMask,
            ArrayList<String> mList, String location) {
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><starttime type=\"string\"><![CDATA[%s]]></starttime><endtime type=\"string\"><![CDATA[%s]]></endtime></search></config>",
                startTime, endTime);
        sendCommand("SearchSnapFaceByTime", 65545, strCommand, strCommand.length());
    }

    /**
     * Clears the record-dates flag before asking, so parseDeviceInfo sets it again from the new
     * reply; the image configuration request queues behind it.
     */
    public final void requestDeviceInfo() {
        supportsRecordDates = false;
        sendCommand("GetDeviceInfo", 65536, null, 0);
        requestImageConfig(1);
    }

    /**
     * Stores one colour item's first byte. Items 593 to 596 replace hue, saturation, contrast and
     * light, while items 3623 to 3626 and 3651 to 3654 OR their byte into colorValue or
     * colorOffset, highest byte first.
     */
    public final void applyColorConfig(int itemId, byte[] data, int length, boolean notify) {
        switch (itemId) {
            case 593:
                colorHue = data[0];
                break;
            case 594:
                colorSat = data[0];
                break;
            case 595:
                colorContrast = data[0];
                break;
            case 596:
                colorLight = data[0];
                break;
            default:
                switch (itemId) {
                    case 3623:
                        // The four default-colour items fill colorValue from the top byte down;
                        // they are ORed, so colorValue must be 0 first, as parseDeviceVersion sets
                        // it.
                        colorValue |= data[0] << 24;
                        break;
                    case 3624:
                        colorValue |= data[0] << 16;
                        break;
                    case 3625:
                        colorValue |= data[0] << 8;
                        break;
                    case 3626:
                        colorValue |= data[0];
                        break;
                    default:
                        switch (itemId) {
                            case 3651:
                                colorOffset |= data[0] << 24;
                                break;
                            case 3652:
                                colorOffset |= data[0] << 16;
                                break;
                            case 3653:
                                colorOffset |= data[0] << 8;
                                break;
                            case 3654:
                                colorOffset |= data[0];
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
        }
        if (notify) {
            NotifyCallback callback = this.serverCallback;
            if (callback != null) {
                // Hue 0x32, saturation 0x40, contrast 0x50 and light 0x60 pack into 0x32405060, in
                // the same byte order applyColorOp unpacks.
                int color = colorHue << 24 | colorSat << 16 | colorContrast << 8 | colorLight;
                callback.onColorState(currentAddress, 1, color, colorOffset, false);
            }
        }
    }

    /**
     * True only when the root element's status attribute is exactly success; a missing attribute
     * or unparsable text gives false.
     */
    public final boolean parseStatusSuccess(String val) {
        SAXReader reader = new SAXReader();
        reader.setEncoding("UTF-8");
        // External entities resolve to empty input, so the parser never reads anything named
        // inside the reply.
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        boolean success;
        try {
            success = reader.read(new StringReader(val)).getRootElement().attributeValue("status").equals("success");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (success) {
            return true;
        }
        return false;
    }

    /**
     * The same steps as applyColorConfig; onCommandData picks between them by
     * isMotionEventEnabled.
     */
    public final void applyColorConfigLegacy(int itemId, byte[] data, int length, boolean notify) {
        switch (itemId) {
            case 593:
                colorHue = data[0];
                break;
            case 594:
                colorSat = data[0];
                break;
            case 595:
                colorContrast = data[0];
                break;
            case 596:
                colorLight = data[0];
                break;
            default:
                switch (itemId) {
                    case 3623:
                        colorValue |= data[0] << 24;
                        break;
                    case 3624:
                        colorValue |= data[0] << 16;
                        break;
                    case 3625:
                        colorValue |= data[0] << 8;
                        break;
                    case 3626:
                        colorValue |= data[0];
                        break;
                    default:
                        switch (itemId) {
                            case 3651:
                                colorOffset |= data[0] << 24;
                                break;
                            case 3652:
                                colorOffset |= data[0] << 16;
                                break;
                            case 3653:
                                colorOffset |= data[0] << 8;
                                break;
                            case 3654:
                                colorOffset |= data[0];
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
        }
        if (notify) {
            NotifyCallback callback = this.serverCallback;
            if (callback != null) {
                int color = colorHue << 24 | colorSat << 16 | colorContrast << 8 | colorLight;
                callback.onColorState(currentAddress, 1, color, colorOffset, false);
            }
        }
    }

    /**
     * Starts or stops a recorded stream with the given command after the base class has recorded
     * the request, resetting first-frame flags and remembering the slot for later frames.
     */
    @Override
    public void sendAddFaceSentinel(int command, int channel, boolean start, int startTime, int endTime, int slot, boolean flag, int position, boolean isAsc, boolean isBackUp) {
        super.startStreamCommand(command, channel, start, startTime, endTime, slot, flag, position, isAsc, isBackUp);
        this.streamOn = start;
        if (start) {
            firstFrame = true;
        }
        if (command == 2307) {
            firstVideo = true;
        }
        // Saved so frames of type 4097 report this slot to onVideoFormat, onVideoData and
        // onPlaybackEnd.
        streamSlotOffset = slot;
        FaceFilesStruct playBackCommand = new FaceFilesStruct();
        playBackCommand.startTime = startTime;
        playBackCommand.endTime = endTime;
        playBackCommand.channelCount = 1;
        playBackCommand.streamIndex = 0;
        playBackCommand.fileMask = 1331200;
        playBackCommand.reserved[0] = 0;
        playBackCommand.channel = channel;
        PacketHeader packet = new PacketHeader();
        CommandHeader commandHeader = new CommandHeader();
        commandHeader.command = command;
        commandHeader.dataLength = FaceFilesStruct.headerSize();
        packet.magic = 825307441;
        packet.length = CommandHeader.headerSize() + commandHeader.dataLength;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.write(packet.toBytes(), 0, headerLength);
            dos.write(commandHeader.toBytes(), 0, extraHeaderLength);
            dos.write(playBackCommand.toBytes(), 0, FaceFilesStruct.headerSize());
            sendSessionBytes(baos.toByteArray(), baos.size());
            dos.close();
            baos.close();
        } catch (IOException e) {
            AppLog.e("ServerIPCamera", "EncodeSendPacket error-->" + e.toString());
        }
    }

    /**
     * Reads the status of the first result item under addFace and resultInfo as an int; any
     * missing element or non-number gives 0.
     */
    public final int parseAddFaceResult(String data) {
        SAXReader reader = new SAXReader();
        reader.setEncoding("UTF-8");
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        try {
            return Integer.parseInt(reader.read(new StringReader(data)).getRootElement().element("addFace")
                    .element("resultInfo").element("item").element("status").getTextTrim());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final void parseSdCardFormat(String data) {
        Log.i("ServerIPCamera", "parseFormatSDCard" + data);
    }

    /**
     * Prints the reply and reports its add-face status to the search callback; it handles type
     * 65544, sent by addTargetFace.
     */
    public final void printSearchResult(String data) {
        System.out.println(data);
        int result = parseAddFaceResult(data);
        NotifyCallback callback = this.searchCallback;
        if (callback != null) {
            callback.onAddFaceResult(currentAddress, result);
        }
    }

    /**
     * Only the enabled flag of the motion reply is passed on.
     */
    public final void parseMotionConfig(String strData) {
        Log.i("ServerIPCamera", "parseMotionConfig" + strData);
        MotionConfig config = MotionConfig.parse(strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onMotionConfig(config.enabled);
        }
    }

    @Override
    public void setMotionConfig(boolean onOff) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><motion><switch type=\"boolean\">%s</switch></motion></config>",
                onOff ? "true" : "false");
        sendCommand("SetMotionConfig", 65560, strCommand, strCommand.length());
    }

    /**
     * The callback is kept until the next request and also receives the result of
     * setDefenseConfig.
     */
    @Override
    public void requestDefenseConfig(DefenseConfig.Callback callback) {
        defenseCallback = callback;
        sendCommand("GetDefenseConfig", 65575, null, 0);
    }

    /**
     * buildDefenseXml supplies the inner XML; the reply, type 65576, goes to parseSetDefense.
     */
    @Override
    public void setDefenseConfig(DefenseConfig config) {
        String strCommand = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\">"
                + buildDefenseXml(config) + "</config>";
        sendCommand("SetDefenseConfig", 65576, strCommand, strCommand.length());
    }

    /**
     * Passes the parsed configuration together with the reply's error code, which is 0 when the
     * reply has none.
     */
    public final void parseDefenseConfig(String strData) {
        DefenseConfig.Callback callback = this.defenseCallback;
        if (callback != null) {
            callback.onDefenseConfig(DefenseConfig.parse(strData), parseResponseCode(strData));
        }
    }

    @Override
    public boolean isProtectSupported() {
        return supportsProtect;
    }

    @Override
    public void requestProtectState() {
        sendCommand("GetSysDisAlarmInfo", 65585, null, 0);
    }

    @Override
    public void setProtectState(boolean armed) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><sysDisAlarm><protect type=\"boolean\">%s</protect></sysDisAlarm></config>",
                armed ? "true" : "false");
        sendCommand("EditSysDisAlarmInfo", 65586, strCommand, strCommand.length());
    }

    /** The protect state read (a refusal for want of authority still tells the live view so). */
    public final void parseProtectState(String strData) {
        boolean success = parseStatusSuccess(strData);
        int errorCode = success ? 0 : parseResponseCode(strData);
        DisarmInfo info = null;
        // armed is true only when the protect element's text is exactly true.
        if (success || errorCode == 536870953) {
            info = new DisarmInfo();
            info.armed = "true".equals(ServerCommon.text(ServerCommon.readXml(strData).element("sysDisAlarm"), "protect"));
        }
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onDisarmInfo(this, errorCode, info);
        }
    }

    /**
     * 0 on success, otherwise the device's error code.
     */
    public final void parseSetProtect(String strData) {
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onDisarmSet(this, parseStatusSuccess(strData) ? 0 : parseResponseCode(strData));
        }
    }

    public final void parseSetDefense(String strData) {
        DefenseConfig.Callback callback = this.defenseCallback;
        if (callback != null) {
            callback.onDefenseConfigSet(parseStatusSuccess(strData), parseResponseCode(strData));
        }
    }

    /**
     * Builds a result message from the status and error code; for white-light replies (8272) it
     * also reads the switch and counts the reply as successful.
     */
    public final void parseConfigInfo(int type, String strData) {
        try {
            ServerMessage.ResponseMessage message = new ServerMessage.ResponseMessage();
            message.type = type;
            message.success = parseStatusSuccess(strData);
            message.errorCode = parseResponseCode(strData);
            if (type == 8272) {
                SAXReader reader = new SAXReader();
                reader.setEncoding("UTF-8");
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                message.enabled = "true"
                        .equals(reader.read(new StringReader(strData)).getRootElement().element("whiteLightAlarmOut")
                        .element("switch").getStringValue());
                message.success = true;
            }
            NotifyCallback callback = this.serverCallback;
            if (callback != null) {
                callback.onConfigResult(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parsePerimeterConfig(String strData) {
        Log.i("ServerIPCamera", "parsePerimeterConfig" + strData);
        MotionConfig config = MotionConfig.parse(strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onPerimeterConfig(config.enabled);
        }
    }

    /**
     * Turns a queued request's reply into text and routes it by the type of the request it
     * answers. Talk settings go to the talk callback, the settings screen replies to
     * dispatchSettingsReply, and the rest to the parse method for that type; unknown types are
     * dropped.
     */
    public final void dispatchReply(byte[] reply, int buffSize, int type, int reqId) {
        // Anything before the XML declaration is cut away, so the parsers see the document itself.
        String buf = new String(reply).trim();
        int start = buf.indexOf("<?xml");
        if (start != -1) {
            buf = buf.substring(start);
        }
        ServerCallback talkCallback = talkSettingsCallback;
        // Talk configuration replies go as UTF-8 bytes to the talk settings callback when one is
        // set; without it they continue down the normal route.
        if ((type == 4170 || type == 4187) && talkCallback != null) {
            byte[] data = buf.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            talkCallback.onData(null, type, null, data, data.length);
            return;
        }
        // The device information screen's requests are handled first; a false return means the
        // type belongs to the table below.
        if (dispatchSettingsReply(buf, type, reqId)) {
            return;
        }
        // Types 4160 and 4152 (image config ex and AZ config) go straight to serverCallback: a
        // refusal as a result message with its error code, anything else as raw text.
        if (type != 4160 && type != 4152) {
            if (type != 4166) {
                if (type != 12288) {
                    // Simple switch replies (8277, 8278, 12293, 12294 and below 8272 to 8275) skip
                    // the table and become result messages in parseConfigInfo.
                    if (type != 8277 && type != 8278 && type != 12293 && type != 12294) {
                        if (type == 12296) {
                            parseImageConfig(buf);
                            return;
                        }
                        if (type == 12297) {
                            parseRestoreImage(type, buf);
                            return;
                        }
                        switch (type) {
                            case 8272:
                            case 8273:
                            case 8274:
                            case 8275:
                                break;
                            default:
                                switch (type) {
                                    case 65536:
                                        parseDeviceInfo(buf);
                                        return;
                                    case 65537:
                                        parseRecordInfoList(buf);
                                        return;
                                    case 65538:
                                        parseHolidayList(buf);
                                        return;
                                    case 65539:
                                        parseConfigAudioAlarm(buf);
                                        return;
                                    case 65540:
                                        parseAudioAlarmOpr(buf, "SetAudioAlarmOutConfig");
                                        return;
                                    case 65541:
                                        parseAudioAlarmOpr(buf, "AddCustomizeAudioAlarm");
                                        return;
                                    case 65542:
                                        parseAudioAlarmOpr(buf, "DeleteCustomizeAudioAlarm");
                                        return;
                                    case 65543:
                                        parseAudioAlarmOpr(buf, "AuditionCustomizeAudioAlarm");
                                        return;
                                    case 65544:
                                        printSearchResult(buf);
                                        return;
                                    case 65545:
                                        parseFaceSearchResult(buf);
                                        return;
                                    case 65546:
                                        parseSnapFaceByKey(buf);
                                        return;
                                    case 65547:
                                        parseFaceByKeyResult(buf);
                                        return;
                                    default:
                                        switch (type) {
                                            case 65549:
                                                parseVehicleSearchResult(buf);
                                                return;
                                            case 65550:
                                                parseSnapVehicleByKey(buf);
                                                return;
                                            case 65551:
                                                parseSearchByPlateInfo(buf);
                                                return;
                                            case 65552:
                                                parseVehicleByKeyResult(buf);
                                                return;
                                            case 65553:
                                                parseUnlockByAdmin(buf);
                                                return;
                                            case 65554:
                                                parseMotionConfig(buf);
                                                return;
                                            case 65555:
                                                parsePirConfig(buf);
                                                return;
                                            case 65556:
                                                parseTripwireConfig(buf);
                                                return;
                                            case 65557:
                                                parsePerimeterConfig(buf);
                                                return;
                                            case 65558:
                                                parseSdCardStatus(buf);
                                                return;
                                            case 65559:
                                                parsePowerConfig(buf);
                                                return;
                                            case 65560:
                                                parseSetMotion(buf);
                                                return;
                                            case 65561:
                                                parseSetPir(buf);
                                                return;
                                            default:
                                                switch (type) {
                                                    case 65568:
                                                        parseSetTripwire(buf);
                                                        return;
                                                    case 65569:
                                                        parseSetPerimeter(buf);
                                                        return;
                                                    case 65570:
                                                        parseSetPower(buf);
                                                        return;
                                                    case 65571:
                                                        parseSdCardFormat(buf);
                                                        return;
                                                    case 65572:
                                                        parseFaceNameList(buf);
                                                        return;
                                                    case 65573:
                                                        parsePersonnelInfo(buf);
                                                        return;
                                                    case 65574:
                                                        parsePersonnelImage(buf);
                                                        return;
                                                    case 65575:
                                                        parseDefenseConfig(buf);
                                                        return;
                                                    case 65576:
                                                        parseSetDefense(buf);
                                                        return;
                                                    case 65585:
                                                        parseProtectState(buf);
                                                        return;
                                                    case 65586:
                                                        parseSetProtect(buf);
                                                        return;
                                                    default:
                                                        return;
                                                }
                                        }
                                }
                        }
                    }
                    // Reached only by the switch reply types listed above; every other type has
                    // returned already.
                    parseConfigInfo(type, buf);
                } else if (replyListener != null) {
                    String replyKey = pendingReplies.get(reqId);
                    replyListener.onReply(replyKey, buf);
                    pendingReplies.remove(Integer.valueOf(reqId));
                }
            } else {
                parseCloudUpgradeInfo(buf);
            }
        } else {
            // A refusal reaches serverCallback as a result message with the device's error code,
            // so the popup that asked can show it.
            NotifyCallback callback = this.serverCallback;
            if (callback != null && !parseStatusSuccess(buf)) {
                // a refused request: the popup that asked hears the device's error
                ServerMessage.ResponseMessage message = new ServerMessage.ResponseMessage();
                message.type = type;
                message.errorCode = ServerCommon.parseErrorCode(buf);
                callback.onConfigResult(message);
            } else if (callback != null) {
                callback.onData(this, type, buf.getBytes(), buf.length());
            }
        }
    }

    public final void parsePirConfig(String strData) {
        Log.i("ServerIPCamera", "parsePirConfig" + strData);
        MotionConfig config = MotionConfig.parse(strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onPirConfig(config.enabled);
        }
    }

    @Override
    public void sendLogin() {
        sendCredentials(loginUser, loginPassword);
    }

    /**
     * Stores the reply's code and reports it as success only when it is 200, through the result
     * method that matches the operation name.
     */
    public final void parseAudioAlarmOpr(String strData, String operation) {
        Log.i("AUDIO_ALARMOUT", "ParseAudioAlarmOpr:" + strData);
        int errorCode = parseResponseCode(strData);
        lastVoiceAlarmCode = errorCode;
        if (audioAlarmCallback != null && !TextUtils.isEmpty(operation)) {
            boolean isSet = operation.equals("SetAudioAlarmOutConfig");
            boolean success = true;
            if (isSet) {
                audioAlarmCallback.onSetResult(errorCode != 200 ? false : success, currentAudioAlarmCode());
            } else if (operation.equals("AddCustomizeAudioAlarm")) {
                audioAlarmCallback.onAddResult(errorCode != 200 ? false : success, currentAudioAlarmCode());
            } else if (operation.equals("DeleteCustomizeAudioAlarm")) {
                audioAlarmCallback.onDeleteResult(errorCode != 200 ? false : success, currentAudioAlarmCode());
            } else if (operation.equals("AuditionCustomizeAudioAlarm")) {
                audioAlarmCallback.onAuditionResult(errorCode != 200 ? false : success, currentAudioAlarmCode());
            }
        }
    }

    public final void parseSdCardStatus(String strData) {
        Log.i("ServerIPCamera", "parseSDCardStatus" + strData);
        SdCardStatus sdCard = SdCardStatus.parse(strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onSdCardStatus(sdCard.status, sdCard.capacity);
        }
    }

    /**
     * Asks for the panoramic picture of a face by id; faceId must be a decimal number. The key has
     * no position part, and replies of type 65547 are matched oldest first.
     */
    @Override
    public void searchFaceByKey(String faceId, String channelId, String snapTime, ServerCommon.ResponseCallback callback) {
        responsesLock.lock();
        if (pendingResponses == null) {
            pendingResponses = new ArrayList<>();
        }
        String findString = GlobalUnit.formatString("picId=%s,chlId=%s,frameTime=%s", faceId, channelId, snapTime);
        for (ServerMessage.PendingQuery query : pendingResponses) {
            if (query != null && query.key.equals(findString)) {
                responsesLock.unlock();
                return;
            }
        }
        pendingResponses.add(new ServerMessage.PendingQuery(0, findString, callback));
        responsesLock.unlock();
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><snapTime type=\"uint64\">%s</snapTime><faceID type=\"uint32\">%d</faceID><requestPanoramicPic type=\"boolean\">true</requestPanoramicPic><requestPersonPic type=\"boolean\">false</requestPersonPic></search></config>",
                snapTime, Integer.parseInt(faceId));
        sendCommand("SearchSnapFaceByKey", 65547, strCommand, strCommand.length());
    }

    /**
     * Unlike the other key searches this one does not skip duplicates: each call queues a callback
     * and sends a request, and replies of type 65547 are matched in order.
     */
    @Override
    public void requestGroupPicture(String picId, String chlId, String time, int groupPosition, int childPosition,
            ServerCommon.ResponseCallback callback) {
        responsesLock.lock();
        if (pendingResponses == null) {
            pendingResponses = new ArrayList<>();
        }
        String findString = GlobalUnit.formatString("picId=%s,chlId=%s,frameTime=%s,groupPosition=%s,childPosition=%s", picId, chlId, time,
                groupPosition, childPosition);
        pendingResponses.add(new ServerMessage.PendingQuery(childPosition, findString, callback));
        responsesLock.unlock();
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><snapTime type=\"uint64\">%s</snapTime><faceID type=\"uint32\">%s</faceID><requestPanoramicPic type=\"boolean\">true</requestPanoramicPic><requestPersonPic type=\"boolean\">false</requestPersonPic></search></config>",
                time, picId);
        sendCommand("SearchSnapFaceByKey", 65547, strCommand, strCommand.length());
    }

    /** A list of search values as &lt;item&gt; elements: the keys (or values) of the checked items. */
    private static String checkedItems(List<ComboItem> items, boolean byValue) {
        // Each checked item adds one CDATA item, so checked keys a and b give
        // <item><![CDATA[a]]></item><item><![CDATA[b]]></item>; a null list gives an empty string.
        StringBuilder xml = new StringBuilder();
        if (items != null) {
            for (ComboItem item : items) {
                if (item.bchecked) {
                    xml.append("<item><![CDATA[").append(byValue ? String.valueOf(item.iItemValue) : item.iStrOtherValue).append("]]></item>");
                }
            }
        }
        return xml.toString();
    }

    /**
     * Searches faces by a picture sent as unbroken Base64 together with its size, similarity and
     * result limit, with a list type of byAll when none is given; replies arrive as type 65545.
     */
    @Override
    public void searchFaceByImage(String start, String end, byte[] image, int width, int height, int pageSize, int limit, int similarity,
            int maxSimilarity, List<String> names, String filter) {
        StringBuilder nameItems = new StringBuilder();
        if (names != null) {
            for (String name : names) {
                nameItems.append("<item><![CDATA[").append(name).append("]]></item>");
            }
        }
        String picture = image == null ? "" : android.util.Base64.encodeToString(image, android.util.Base64.NO_WRAP);
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><starttime type=\"string\"><![CDATA[%s]]></starttime><endtime type=\"string\"><![CDATA[%s]]></endtime><similarity type=\"uint32\">%d</similarity><resultCountLimit type=\"uint32\">%d</resultCountLimit><listType type=\"string\">%s</listType><names type=\"list\">%s</names><pictureData type=\"string\"><![CDATA[%s]]></pictureData><width type=\"uint32\">%d</width><height type=\"uint32\">%d</height></search></config>",
                start, end, similarity, limit, filter == null ? "byAll" : filter, nameItems.toString(), picture, width, height);
        sendCommand("SearchSnapFaceByFace", 65545, strCommand, strCommand.length());
    }

    /**
     * Searches events by time, checked channels, event and target types; the lists carry item
     * keys, null attributes become empty, and replies share type 65545 with the face searches.
     */
    @Override
    public void searchEventRecords(String start, String end, int limit, List<ComboItem> cameras, List<ComboItem> events, List<ComboItem> targets,
            String attributes) {
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><starttime type=\"string\"><![CDATA[%s]]></starttime><endtime type=\"string\"><![CDATA[%s]]></endtime><resultCountLimit type=\"uint32\">%d</resultCountLimit><chls type=\"list\">%s</chls><eventTypes type=\"list\">%s</eventTypes><targetTypes type=\"list\">%s</targetTypes><attributes type=\"string\"><![CDATA[%s]]></attributes></search></config>",
                start, end, limit, checkedItems(cameras, false), checkedItems(events, false), checkedItems(targets, false), attributes == null ? "" : attributes);
        sendCommand("SearchSnapEventByTime", 65545, strCommand, strCommand.length());
    }

    /**
     * The reply, type 65572, goes to parseFaceNameList with its error code.
     */
    @Override
    public void requestFaceNames(int page, int pageSize) {
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><pageIndex type=\"uint32\">%d</pageIndex><pageSize type=\"uint32\">%d</pageSize></search></config>",
                page, pageSize);
        sendCommand("GetFaceNameList", 65572, strCommand, strCommand.length());
    }

    @Override
    public void requestFaceList(ArrayList<String> names, String key, int page, int pageSize) {
        StringBuilder nameItems = new StringBuilder();
        if (names != null) {
            for (String name : names) {
                nameItems.append("<item><![CDATA[").append(name).append("]]></item>");
            }
        }
        // The page is stored because parsePersonnelInfo needs it and the reply does not carry it.
        personPage = page;
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><names type=\"list\">%s</names><pageIndex type=\"uint32\">%d</pageIndex><pageSize type=\"uint32\">%d</pageSize></search></config>",
                nameItems.toString(), page, pageSize);
        sendCommand("GetPersonnelInfo", 65573, strCommand, strCommand.length());
    }

    @Override
    public void requestPersonnelInfoImage(String name, Channel channel) {
        // The channel is queued before the request is sent, so the reply can never arrive before
        // its channel is in the list.
        synchronized (personImageChannels) {
            personImageChannels.add(channel);
        }
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><name type=\"string\"><![CDATA[%s]]></name></search></config>",
                name);
        sendCommand("GetPersonnelImage", 65574, strCommand, strCommand.length());
    }

    /**
     * Reports the device's error code together with the parsed list, which may be empty.
     */
    public final void parseFaceNameList(String buf) {
        NotifyCallback callback = this.searchCallback;
        if (callback != null) {
            callback.onNameList(currentAddress, parseResponseCode(buf), ServerMessage.NameList.parse(buf));
        }
    }

    /**
     * Passes the page stored by requestFaceList with the parsed result.
     */
    public final void parsePersonnelInfo(String buf) {
        NotifyCallback callback = this.searchCallback;
        if (callback != null) {
            callback.onPersonnelInfo(currentAddress, personPage, ServerMessage.PersonnelInfoResult.parse(buf));
        }
    }

    /** Replies come in the order of the requests, so each takes the channel of the oldest one. */
    public final void parsePersonnelImage(String buf) {
        Channel channel;
        synchronized (personImageChannels) {
            channel = personImageChannels.isEmpty() ? null : personImageChannels.remove(0);
        }
        NotifyCallback callback = this.searchCallback;
        if (callback != null && channel != null) {
            callback.onPersonImage(ServerMessage.SnapResult.parseSnap(buf).picture, channel);
        }
    }

    @Override
    public int getChannelIndex(Channel channel) {
        // A camera's channel GUID begins with its number: {00000001-0000-...} is channel 1.
        if (channel != null && channel.getId().length() >= 8) {
            try {
                return Integer.parseInt(channel.getId().substring(0, 8), 16);
            } catch (NumberFormatException ignored) {
            }
        }
        return 1;
    }

    @Override
    public String getFaceVersion(String model) {
        return faceVersion;
    }

    @Override
    public boolean isFaceLocked(int channel) {
        return false;
    }

    /**
     * Sends the parameter and value in an IndexPayload under sub command 796.
     */
    @Override
    public void sendControlCommand(int param, int value) {
        try {
            IndexPayload payload = new IndexPayload();
            payload.param = param;
            payload.value = value;
            sendSubCommand(796, payload.toBytes(), IndexPayload.headerSize());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A list with items updates the stored counts and is passed on with result 0. An empty or
     * unparsable list is reported as null with the device's error code, or -1 when the code is 0.
     */
    public final void parseConfigAudioAlarm(String strData) {
        int errorCode = ServerCommon.parseErrorCode(strData);
        ServerMessage.AudioAlarmList alarmList = ServerMessage.AudioAlarmList.parse(strData);
        if (serverCallback != null) {
            if (alarmList != null) {
                ArrayList<ServerMessage.AudioAlarmList.Item> items = alarmList.items;
                if (items != null && items.size() > 0) {
                    audioMaxCount = alarmList.maxCount;
                    audioCount = alarmList.count;
                    serverCallback.onAudioAlarmList(alarmList, 0);
                    return;
                }
            }
            int result = errorCode == 0 ? -1 : errorCode;
            serverCallback.onAudioAlarmList(null, result);
        }
    }

    public final void parseSetMotion(String strData) {
        Log.i("ServerIPCamera", "parseSetMotionSwitch" + strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onSetMotion(parseStatusSuccess(strData), parseResponseCode(strData));
        }
    }

    /**
     * Same as searchFaceByKey for a vehicle: the panoramic picture, a decimal id, and reply type
     * 65552 matched oldest first.
     */
    @Override
    public void searchVehicleByKey(String vehicleId, String channelId, String snapTime, ServerCommon.ResponseCallback callback) {
        responsesLock.lock();
        if (pendingResponses == null) {
            pendingResponses = new ArrayList<>();
        }
        String findString = GlobalUnit.formatString("picId=%s,chlId=%s,frameTime=%s", vehicleId, channelId, snapTime);
        for (ServerMessage.PendingQuery query : pendingResponses) {
            if (query != null && query.key.equals(findString)) {
                responsesLock.unlock();
                return;
            }
        }
        pendingResponses.add(new ServerMessage.PendingQuery(0, findString, callback));
        responsesLock.unlock();
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><snapTime type=\"uint64\">%s</snapTime><vehicleID type=\"uint32\">%d</vehicleID><requestPanoramicPic type=\"boolean\">true</requestPanoramicPic><requestPersonPic type=\"boolean\">false</requestPersonPic></search></config>",
                snapTime, Integer.parseInt(vehicleId));
        sendCommand("SearchSnapVehicleByKey", 65552, strCommand, strCommand.length());
    }

    @Override
    public void switchLiveStream(int channel, boolean on, boolean mainStream) {
        // Audio is released before the stream is closed, so no playback outlives the stream.
        if (!on) {
            releaseAudio(true);
        }
        // streamOn is changed under streamLock, the lock the audio paths take.
        streamLock.lock();
        this.streamOn = on;
        streamLock.unlock();
        PacketHeader packet = new PacketHeader();
        CommandHeader command = new CommandHeader();
        StreamControlPacket control = new StreamControlPacket();
        if (!on) {
            command.command = 514;
        } else {
            command.command = 513;
            firstFrame = true;
        }
        int length = command.dataLength = StreamControlPacket.headerSize();
        control.streamType = 1;
        control.channelId = 0;
        packet.magic = 825307441;
        packet.length = extraHeaderLength + length;
        byte[] packetBuf;
        byte[] commandBuf;
        byte[] controlBuf;
        try {
            packetBuf = packet.toBytes();
            commandBuf = command.toBytes();
            controlBuf = control.toBytes();
        } catch (IOException e) {
            return;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1") + new String(controlBuf, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        sendSessionString(tmpStr);
    }

    /**
     * Takes the oldest waiting query, since replies come in the order the requests were sent; a
     * reply with none waiting is dropped. The callback gets the error code, the key and the
     * panoramic result if it is still alive.
     */
    public final void parseFaceByKeyResult(String buf) {
        responsesLock.lock();
        ServerMessage.PendingQuery query;
        if (pendingResponses.size() > 0) {
            query = pendingResponses.remove(0);
        } else {
            query = null;
        }
        responsesLock.unlock();
        if (query == null) {
            return;
        }
        int errorCode = parseResponseCode(buf);
        ServerMessage.SnapResult result = ServerMessage.SnapResult.parsePanoramic(buf);
        WeakReference<ServerCommon.ResponseCallback> ref = query.callbackRef;
        if (ref != null && ref.get() != null) {
            query.callbackRef.get().onResponse(errorCode, query.key, result);
        }
    }

    public final void parseSetPerimeter(String strData) {
        Log.i("ServerIPCamera", "parseSetPerimeterSwitch" + strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onSetPerimeter(parseStatusSuccess(strData), parseResponseCode(strData));
        }
    }

    /**
     * The vehicle version of parseFaceByKeyResult, with the same oldest-first matching and
     * panoramic result.
     */
    public final void parseVehicleByKeyResult(String buf) {
        responsesLock.lock();
        ServerMessage.PendingQuery query;
        if (pendingResponses.size() > 0) {
            query = pendingResponses.remove(0);
        } else {
            query = null;
        }
        responsesLock.unlock();
        if (query == null) {
            return;
        }
        int errorCode = parseResponseCode(buf);
        ServerMessage.SnapResult result = ServerMessage.SnapResult.parsePanoramic(buf);
        WeakReference<ServerCommon.ResponseCallback> ref = query.callbackRef;
        if (ref != null && ref.get() != null) {
            query.callbackRef.get().onResponse(errorCode, query.key, result);
        }
    }

    public final void parseSetPir(String strData) {
        Log.i("ServerIPCamera", "parseSetPirSwitch" + strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onSetPir(parseStatusSuccess(strData), parseResponseCode(strData));
        }
    }

    /**
     * Turns the GetDeviceInfo reply into capability flags, notifies listeners and pushes serial,
     * product and push state onto the device entry.
     */
    public final void parseDeviceInfo(String strData) {
        DeviceCapabilities capabilities = DeviceCapabilities.parse(strData);
        AppLog.d("ServerIPCamera", currentAddress + ",IPCamera ParseDeviceInfo : " + strData + ", mSoftVersion = " + softVersion);
        // compareVersions returning anything but -1 means 4.2.1 or later; only then, and with
        // audio input, are dates with recordings asked for.
        if (capabilities.audioInSupported && GlobalUnit.compareVersions(softVersion, "4.2.1", "\\.") != -1) {
            supportsRecordDates = true;
        }
        // Thermal, pir, tripwire, audio-alarm and perimeter support are only ever set here, so a
        // later reply without them leaves them on; the flags assigned below follow each reply.
        if (capabilities.thermalSupported) {
            supportsThermalFlag = true;
        }
        if (supportsRecordDates) {
            requestRecordDates();
        }
        if (capabilities.pirSupported) {
            supportsPirAlarm = true;
        }
        if (capabilities.tripwireSupported) {
            supportsTripwire = true;
        }
        if (capabilities.audioAlarmSupported) {
            supportsAudioAlarm = true;
        }
        if (capabilities.perimeterSupported) {
            supportsPerimeter = true;
        }
        supportsPushAlarm = capabilities.pushAlarmSupported;
        supportsSmartEvents = capabilities.smartEventsSupported;
        supportsLiveAudio = capabilities.liveAudioSupported;
        supportsTalk = capabilities.talkSupported;
        supportsAudioIn = capabilities.audioInSupported;
        supportsOpenDoor = capabilities.openDoorSupported;
        supportsWhiteLight = capabilities.whiteLightSupported;
        supportsLightAlarm = capabilities.lightAlarmSupported;
        supportsProtect = capabilities.protectSupported;
        ServerEventListener listener = transferListener;
        if (listener != null) {
            listener.onDeviceChanged(null, 0);
        }
        // Reads the screen settings and the user's rights from the same reply.
        parseDeviceFeatures(strData);
        deviceSerial = capabilities.serial;
        faceVersion = capabilities.faceVersion;
        DeviceInfo2 device = getDeviceInfo(false);
        // Without a device entry the capability flags stay set, but nothing is written to the
        // device or sent on.
        if (device == null) {
            // a reply that arrives after the session left its device (released, e.g. on a new password)
            return;
        }
        device.setDeviceSN(deviceSerial);
        // A push-capable device is marked as such and announced with codes 0 and 12289.
        if (supportsPushAlarm) {
            device.setPushDevice(true);
            notifyVideoStart(this, device, 0);
            notifyVideoData(device, 12289);
        }
    }

    public final void parseSetPower(String strData) {
        Log.i("ServerIPCamera", "parseSetPowerMode" + strData);
        notifySetPowerMode(parseStatusSuccess(strData), parseResponseCode(strData));
    }

    // ---- the device information screen: settings, password, diagnosis mode ----

    /** The parts of GetDeviceInfo that DeviceCapabilities leaves out, and the user's rights on the device. */
    public final void parseDeviceFeatures(String strData) {
        org.dom4j.Element root = ServerCommon.readXml(strData);
        org.dom4j.Element info = root == null ? null : root.element("deviceInfo");
        if (info == null) {
            return;
        }
        // Each feature counts only when its element's text is exactly true, so a missing element
        // means unsupported.
        supportsSdCard = "true".equals(ServerCommon.text(info, "supportSdCard"));
        supportsPowerMode = "true".equals(ServerCommon.text(info, "supportPowerMode"));
        supportsLeaveWord = "true".equals(ServerCommon.text(info, "supportLeaveWord"));
        supportsCloudEncrypt = "true".equals(ServerCommon.text(info, "supportCloudEncrypt"));
        supportsH5Upgrade = "true".equals(ServerCommon.text(info, "supportH5Upgrade"));
        chimeType = ServerCommon.text(info, "chimeType");
        protocolVersionText = ServerCommon.text(info, "protocolVersion");
        // A missing element makes Integer.parseInt throw NumberFormatException as well, so both
        // cases leave 0.
        try {
            debugModeType = Integer.parseInt(ServerCommon.text(info, "debugModeType"));
        } catch (NumberFormatException e) {
            debugModeType = 0;
        }
        DeviceInfo2 device = getDeviceInfo(false);
        if (device == null) {
            return;
        }
        // Rights are set only when an authority element is present; otherwise the device keeps its
        // earlier rights.
        device.setProductModel(ServerCommon.text(info, "model"));
        org.dom4j.Element rights = info.element("authority");
        if (rights != null) {
            device.setAlarmMgr("true".equals(ServerCommon.text(rights, "alarm")));
            device.setRec("true".equals(ServerCommon.text(rights, "record")));
            device.setNet("true".equals(ServerCommon.text(rights, "net")));
            device.setDiskMgr("true".equals(ServerCommon.text(rights, "disk")));
        }
    }

    /** The replies of the requests below; false for another type. */
    public final boolean dispatchSettingsReply(String buf, int type, int reqId) {
        switch (type) {
            case 4135:
                String encryptStatus = ResponseXmlUtil.getValue(buf, "encryptStatus");
                // Iterates over a copy so a listener that registers another during the callback
                // cannot disturb the loop; cleared references are skipped.
                for (WeakReference<StatusCallback> reference : new ArrayList<>(statusCallbacks)) {
                    StatusCallback listener = reference.get();
                    if (listener != null) {
                        listener.onEncryptStatus(0, encryptStatus);
                    }
                }
                return true;
            case 4134:
            // Network and serial-number access replies go to onConfigData as UTF-8 bytes.
            case 8226:
            case 8227:
                deliverConfigData(type, buf);
                return true;
            case 12290:
            case 12291:
                NotifyCallback callback = enabledNotifyCallback();
                if (callback != null) {
                    callback.onXmlResponse(type, buf);
                }
                return true;
            // A password change reports its error code and the word success or failed.
            case 65610:
                MessageCallback passwordResult = passwordCallback == null ? null : passwordCallback.get();
                if (passwordResult != null) {
                    passwordResult.onEditUserPasswordResult(parseResponseCode(buf), parseStatusSuccess(buf) ? "success" : "failed");
                }
                return true;
            case 65611:
            case 65612:
                TextCallback levelResult = levelCallback == null ? null : levelCallback.get();
                // A level is reported only on success; type 65611 is the user's level and 65612
                // the account level, both through the one shared callback.
                if (levelResult != null && parseStatusSuccess(buf)) {
                    if (type == 65611) {
                        levelResult.onPasswordLevel(ResponseXmlUtil.getValue(buf, "level"));
                    } else {
                        levelResult.onAccountPasswordLevel(ResponseXmlUtil.getValue(buf, "level"));
                    }
                }
                return true;
            case 65613:
                ErrorCallback superResult = superPasswordCallback == null ? null : superPasswordCallback.get();
                if (superResult != null) {
                    // The super-user result is 200 on success, otherwise the device's error code.
                    superResult.onError(parseStatusSuccess(buf) ? 200 : parseResponseCode(buf), buf);
                }
                return true;
            // A generic request's reply finds its key by the message sequence, then the callback
            // stored under that key; both are removed, and the doorbell callback hears the same
            // result even when no key was given.
            case 65614:
                int result = parseStatusSuccess(buf) ? 200 : parseResponseCode(buf);
                String replyKey = pendingReplies.remove(reqId);
                WeakReference<ErrorCallback> reference = replyKey == null ? null : requestCallbacks.remove(replyKey);
                ErrorCallback requestResult = reference == null ? null : reference.get();
                if (requestResult != null) {
                    requestResult.onError(result, buf);
                }
                NotifyCallback doorbell = enabledNotifyCallback();
                if (doorbell != null) {
                    doorbell.onDoorbellResponse(replyKey, result, buf);
                }
                return true;
            case 65615:
                // Upgrade progress is posted on RxBus as event type 65628 with this device's
                // serial, so screens can match it to the device.
                DeviceStatusEvent progress = DeviceStatusEvent.parse(buf);
                progress.setType(65628);
                progress.setSerial(deviceSerial);
                RxBus.getInstance().post(progress);
                return true;
            case 65616:
                // the upgrade started: its progress comes from startUpgradeQuery
                return true;
            default:
                return false;
        }
    }

    /**
     * Hands a reply to the enabled notify callback as UTF-8 bytes with its length.
     */
    public final void deliverConfigData(int command, String buf) {
        NotifyCallback callback = enabledNotifyCallback();
        if (callback != null) {
            byte[] data = buf.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            callback.onConfigData(command, data, data.length);
        }
    }

    /**
     * An empty version in the reply means no new version: the count is 0 and the shown version
     * stays the running one.
     */
    public final void updateUpgradeInfo(String strData) {
        CloudUpgradeInfo info = new CloudUpgradeInfo();
        info.setEnabled(parseStatusSuccess(strData));
        info.newVersion = ResponseXmlUtil.getValue(strData, "version");
        if (info.newVersion.isEmpty()) {
            info.newVersion = null;
        }
        info.newVersionCount = info.newVersion == null ? 0 : 1;
        info.version = info.newVersion == null ? softVersion : info.newVersion;
        upgradeInfo = info;
    }

    @Override
    public boolean supportSdCard() {
        return supportsSdCard;
    }

    @Override
    public boolean supportPowerMode() {
        return supportsPowerMode;
    }

    /**
     * Any non-empty chime type counts as chime support.
     */
    @Override
    public boolean supportChime() {
        return !TextUtils.isEmpty(chimeType);
    }

    @Override
    public String getChimeType() {
        return chimeType;
    }

    @Override
    public boolean supportLeaveWord() {
        return supportsLeaveWord;
    }

    @Override
    public boolean supportCloudEncrypt() {
        return supportsCloudEncrypt;
    }

    @Override
    public int getDebugModeType() {
        return debugModeType;
    }

    /**
     * The reply, type 12290, reaches onXmlResponse through dispatchSettingsReply.
     */
    @Override
    public void queryDebugMode() {
        sendCommand("GetDebugMode", 12290, null, 0);
    }

    /**
     * Hours go in an attribute and the switch as on or off; the reply, type 12291, goes to
     * onXmlResponse.
     */
    @Override
    public void setDebugMode(boolean on, int hours) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><content><debugModeSwitch hours=\"%d\">%s</debugModeSwitch></content></config>",
                hours, on ? "on" : "off");
        sendCommand("SetDebugMode", 12291, strCommand, strCommand.length());
    }

    @Override
    public void queryP2pAccess() {
        sendCommand("GetSnAccessConfig", 8226, null, 0);
    }

    @Override
    public void setP2pAccess(boolean on) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><snAccess type=\"boolean\">%s</snAccess></config>",
                on ? "true" : "false");
        sendCommand("SetSnAccessConfig", 8227, strCommand, strCommand.length());
    }

    /**
     * Reads the device information again and then the network configuration, whose reply (4134)
     * goes to onConfigData.
     */
    @Override
    public void queryBasicConfig() {
        requestDeviceInfo();
        sendCommand("GetNetConfig", 4134, null, 0);
    }

    /**
     * SD card status plus config item 63488, asked for through the secondary config opcode.
     */
    @Override
    public void queryRuntimeStatus() {
        requestSdCardStatus();
        ArrayList<Integer> items = new ArrayList<>();
        items.add(Integer.valueOf(63488));
        requestConfigItems(items, false);
    }

    /**
     * Each new listener triggers a fresh encryption-status query, whose reply goes to every
     * registered listener.
     */
    @Override
    public void addStatusListener(WeakReference<StatusCallback> reference) {
        statusCallbacks.add(reference);
        sendCommand("GetCloudEncryptConfig", 4135, null, 0);
    }

    /**
     * The version from the device-info reply wins; the given version is only the fallback.
     */
    @Override
    public String getProtocolVersion(String version) {
        return TextUtils.isEmpty(protocolVersionText) ? version : protocolVersionText;
    }

    @Override
    public boolean hasVersionInfo() {
        return !TextUtils.isEmpty(protocolVersionText);
    }

    /**
     * Old and new passwords are trimmed, and the name is the one used to log in.
     */
    @Override
    public void modifyUserPassword(String oldPassword, String newPassword, WeakReference<MessageCallback> reference) {
        passwordCallback = reference;
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><password><userName type=\"string\"><![CDATA[%s]]></userName><oldPassword type=\"string\"><![CDATA[%s]]></oldPassword><newPassword type=\"string\"><![CDATA[%s]]></newPassword></password></config>",
                loginUser, oldPassword.trim(), newPassword.trim());
        sendCommand("ModifyPassword", 65610, strCommand, strCommand.length());
    }

    /**
     * Uses the same callback slot as requestAccountPasswordLevel, so the later of the two requests
     * receives both replies.
     */
    @Override
    public void requestPasswordLevel(WeakReference<TextCallback> reference) {
        levelCallback = reference;
        sendCommand("GetPasswordLevel", 65611, null, 0);
    }

    @Override
    public void requestAccountPasswordLevel(WeakReference<TextCallback> reference) {
        levelCallback = reference;
        sendCommand("GetAccountPasswordLevel", 65612, null, 0);
    }

    @Override
    public void setSuperUserPassword(String reqTime, String credential, String password, WeakReference<ErrorCallback> reference) {
        superPasswordCallback = reference;
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><superUser><reqTime type=\"string\">%s</reqTime><credential type=\"string\"><![CDATA[%s]]></credential><password type=\"string\"><![CDATA[%s]]></password></superUser></config>",
                reqTime, credential, password);
        sendCommand("SetSuperUserPassword", 65613, strCommand, strCommand.length());
    }

    /** A request by its cgi name; the reply goes to the callback and to onDoorbellResponse(replyKey, 200 or the error, xml). */
    @Override
    public void sendRequest(String cgiName, String replyKey, String body, WeakReference<ErrorCallback> reference) {
        // An empty body sends no XML at all, with length 0; the callback is stored only when both
        // a callback and a reply key are given.
        String strCommand = TextUtils.isEmpty(body) ? null
                : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\">" + body + "</config>";
        if (reference != null && replyKey != null) {
            requestCallbacks.put(replyKey, reference);
        }
        sendCommandQueued(cgiName, 65614, strCommand, strCommand == null ? 0 : strCommand.length(), replyKey);
    }

    /**
     * Supported only when the last upgrade query was answered with status success.
     */
    @Override
    public boolean supportCloudUpgrade() {
        return upgradeInfo != null && upgradeInfo.isEnabled();
    }

    @Override
    public boolean supportH5Upgrade() {
        return supportsH5Upgrade;
    }

    @Override
    public CloudUpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    @Override
    public void checkUpgradeSupport() {
        requestCloudUpgradeInfo();
    }

    @Override
    public void checkCloudUpgradeConfig() {
        requestCloudUpgradeInfo();
    }

    /**
     * The start reply (65616) needs no handling; progress is read with startUpgradeQuery, whose
     * replies (65615) are posted on RxBus.
     */
    @Override
    public void startUpgrade() {
        sendCommand("SetCloudUpgrade", 65616, null, 0);
    }

    @Override
    public void startUpgradeQuery() {
        sendCommand("GetCloudUpgradeStatus", 65615, null, 0);
    }

    @Override
    public void setPerimeterConfig(boolean onOff) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><perimeter><switch type=\"boolean\">%s</switch></perimeter></config>",
                onOff ? "true" : "false");
        sendCommand("SetPerimeterConfig", 65569, strCommand, strCommand.length());
    }

    /**
     * Reports success and error code of the admin unlock; an exception in the callback is caught
     * and printed.
     */
    public final void parseUnlockByAdmin(String strData) {
        try {
            NotifyCallback callback = this.notifyCallback;
            if (callback != null) {
                callback.onUnlockByAdmin(parseStatusSuccess(strData), parseResponseCode(strData));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseSetTripwire(String strData) {
        Log.i("ServerIPCamera", "parseSetTripwireSwitch" + strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onSetTripwire(parseStatusSuccess(strData), parseResponseCode(strData));
        }
    }

    /**
     * Cancels the task before the timer and clears both fields, so startQueueTimer can build fresh
     * ones.
     */
    @Override
    public void stopQueueTimers() {
        TimerTask task = queueTask;
        if (task != null) {
            task.cancel();
            queueTask = null;
        }
        Timer timer = queueTimer;
        if (timer != null) {
            timer.cancel();
            queueTimer = null;
        }
    }

    @Override
    public void setPirConfig(boolean onOff) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><pir><switch type=\"boolean\">%s</switch></pir></config>",
                onOff ? "true" : "false");
        sendCommand("SetPirConfig", 65561, strCommand, strCommand.length());
    }

    /**
     * Adds each date with recordings to holidayDates as year, month and day with recordFlag 1. A
     * date text a-b-c splits into year a, month b and day c.
     */
    public final void parseHolidayList(String strData) {
        RecordDateList dateList = RecordDateList.parse(strData);
        for (String date : dateList.dates) {
            // UTC dates are turned into local dates; one that cannot be converted is skipped, and
            // an entry already stored for the same day is removed first so the day is not kept
            // twice.
            if (dateList.isUtc) {
                date = DateUtils.utcToLocal(date, "yyyy-MM-dd");
                if (TextUtils.isEmpty(date)) {
                    continue;
                }
                // Stored entries are formatted as %d-%02d-%02d for the match, so month 3 and day 7
                // compare as -03-07.
                for (int i = 0; i < holidayDates.size(); i++) {
                    EquipmentHoliday holiday = holidayDates.get(i);
                    if (String.format("%d-%02d-%02d", Integer.valueOf(holiday.year), Integer.valueOf(holiday.month),
                            Integer.valueOf(holiday.day)).equals(date)) {
                        holidayDates.remove(i);
                        break;
                    }
                }
            }
            EquipmentHoliday holiday = new EquipmentHoliday();
            String[] parts = date.split("-");
            holiday.year = Integer.parseInt(parts[0]);
            holiday.month = Integer.parseInt(parts[1]);
            holiday.day = Integer.parseInt(parts[2]);
            holiday.recordFlag = 1;
            holidayDates.add(holiday);
        }
    }

    /**
     * Stores the smart types the device offers, read later by subscribeSmart and unsubscribeSmart,
     * and prints them.
     */
    public final void parseSmartState(byte[] data, int offset) throws IOException {
        smartSubscription = SmartSubscriptionInfo.parse(data, offset);
        System.out.println(smartSubscription.count + "------" + smartSubscription.channel);
        for (SmartState state : smartSubscription.states) {
            System.out.println("state.bEnable = " + state.enabled + ", state.smartType = " + state.smartType);
        }
    }

    /**
     * The readiness reply from searchByPlate: error code 0 and status normal start the stored
     * search, and anything else goes to the search callback with status and code.
     */
    public final void parseSearchByPlateInfo(String strData) {
        int errorCode = parseResponseCode(strData);
        String status;
        if (errorCode == 0) {
            PlateSearchStatus plateStatus = PlateSearchStatus.parse(strData);
            status = plateStatus.status;
            errorCode = plateStatus.errorCode;
        } else {
            status = "";
        }
        if (errorCode == 0 && status.equals("normal")) {
            searchVehicleByTime();
        } else {
            NotifyCallback callback = this.searchCallback;
            if (callback != null) {
                callback.onPlateSearchStatus(currentAddress, status, errorCode);
            }
        }
    }

    /**
     * Keeps the reply when it parses; unsubscribeSmart later needs its server address.
     */
    public final void parseSmartSubscribeReply(byte[] data, int offset) throws IOException {
        if ((subscribeReply = SmartSubscribeReply.parse(data, offset)) != null) {
            Log.i("parsevfd SubscribeReply", "mNETSubscribeReply serverAddress:" + new String(subscribeReply.serverAddress).trim());
        }
    }

    /**
     * Maps the last audio-alarm code from -103 to -111 to a message resource; other codes,
     * including 200, give 0.
     */
    @Override
    public int currentAudioAlarmCode() {
        int code = this.lastVoiceAlarmCode;
        if (code == -103) {
            return R.string.Voice_Alarm_Code_103;
        }
        if (code == -104) {
            return R.string.Voice_Alarm_Code_104;
        }
        if (code == -105) {
            return R.string.Voice_Alarm_Code_105;
        }
        if (code == -106) {
            return R.string.Voice_Alarm_Code_106;
        }
        if (code == -107) {
            return R.string.Voice_Alarm_Code_107;
        }
        if (code == -108) {
            return R.string.Voice_Alarm_Code_108;
        }
        if (code == -109) {
            return R.string.Voice_Alarm_Code_109;
        }
        if (code == -110) {
            return R.string.Voice_Alarm_Code_110;
        }
        if (code == -111) {
            return R.string.Musica_File_Just_WAV;
        }
        return 0;
    }

    /**
     * The mode text goes into the powerMode element unchanged; the reply, type 65570, goes to
     * parseSetPower.
     */
    @Override
    public void setPowerConfig(String powerMode) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><power><powerMode  type=\"powerMode\">%s</powerMode></power></config>",
                powerMode);
        sendCommand("SetPowerConfig", 65570, strCommand, strCommand.length());
    }

    /**
     * Turns a GetRecordInfo reply into packed RecordFileInfo records and hands them to
     * onRecordInfo with their count.
     */
    public final void parseRecordInfoList(String strData) {
        RecordInfoList infoList = RecordInfoList.parse(strData);
        SimpleDateFormat format = GlobalUnit.newDateFormat("yyyy-MM-dd HH:mm:ss");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        for (RecordInfoList.Item item : infoList.items) {
            RecordFileInfo fileInfo = new RecordFileInfo();
            // Channels arrive 1-based and are stored 0-based.
            fileInfo.channel = item.channel - 1;
            fileInfo.recordType = recordTypeMask(item.type);
            // UTC lists give start seconds directly, and the end is the start plus the duration.
            if (infoList.isUtc) {
                fileInfo.endTime = (fileInfo.startTime = item.startTime) + Integer.parseInt(item.duration);
            } else {
                int startTime = item.startTime;
                if (startTime != 0) {
                    fileInfo.startTime = startTime;
                    fileInfo.endTime = startTime + Integer.parseInt(item.duration);
                } else {
                    try {
                        fileInfo.endTime = (fileInfo.startTime = (int) (format.parse(item.startTimeText).getTime() / 1000L)) + Integer.parseInt(item.duration);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // an NVR's recordings name their channel by its GUID
                dos.write(fileInfo.toBytes(getServerType() == 10));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onRecordInfo(this, baos.toByteArray(), 0, infoList.items.size());
        }
        try {
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void parseTripwireConfig(String strData) {
        Log.i("ServerIPCamera", "parseTripwireConfig" + strData);
        MotionConfig config = MotionConfig.parse(strData);
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onTripwireConfig(config.enabled);
        }
    }

    @Override
    public boolean isOpenDoorSupported() {
        return supportsOpenDoor;
    }

    /**
     * Sends the channel to the OpenDoor request under type 8276.
     */
    @Override
    public void answerDoorBell(int channel) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><channelId type=\"uint32\">%d</channelId></config>", channel);
        sendCommand("OpenDoor", 8276, strCommand, strCommand.length());
    }

    /**
     * Uploads a custom alarm sound given as Base64 bytes. It refuses an empty name, a size of 0 or
     * no data, and a file over audioMaxSize, which is reported to the callback as code -111.
     */
    @Override
    public boolean addCustomAudioAlarm(int channel, String audioName, long fileSize, long lengthBase64, byte[] bytesBase64) {
        if (!TextUtils.isEmpty(audioName) && fileSize > 0L && bytesBase64 != null) {
            if (fileSize > audioMaxSize) {
                NotifyCallback callback = this.audioAlarmCallback;
                if (callback != null) {
                    lastVoiceAlarmCode = -111;
                    callback.onAddResult(false, currentAudioAlarmCode());
                }
                return false;
            }
            Log.i("ServerIPCamera", "audioName = " + audioName + " ;;; fileSize = " + fileSize + " ;;; lengthBase64 = " + lengthBase64);
            try {
                // audioFileSize carries lengthBase64, the length of the encoded data, not
                // fileSize.
                String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\">\n<types>\n</types>\n<addAudioAlarm>\n<audioName type=\"string\" maxLen=\"128\"><![CDATA[%s]]></audioName>\n<audioFileSize type=\"uint32\" maxLen=\"307200\">%d</audioFileSize>\n<audioFileData type=\"string\" maxLen=\"307200\"><![CDATA[%s]]></audioFileData>\n</addAudioAlarm>\n</config>",
                        audioName, Long.valueOf(lengthBase64), new String(bytesBase64));
                sendCommand("AddCustomizeAudioAlarm", 65541, strCommand, strCommand.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void setReplyListener(DeviceStatusListener listener) {
        this.replyListener = listener;
    }

    /**
     * The face snapshot for the oldest waiting query; a temperature in hundredths is turned into
     * degrees before the callback sees it.
     */
    public final void parseSnapFaceByKey(String buf) {
        responsesLock.lock();
        ServerMessage.PendingQuery query;
        if (pendingResponses.size() > 0) {
            query = pendingResponses.remove(0);
        } else {
            query = null;
        }
        responsesLock.unlock();
        if (query == null) {
            return;
        }
        int errorCode = parseResponseCode(buf);
        ServerMessage.SnapResult result = ServerMessage.SnapResult.parseSnap(buf);
        if (!TextUtils.isEmpty(result.temperature)) {
            result.temperature = String.valueOf(temperatureFromRaw(Integer.parseInt(result.temperature)));
        }
        WeakReference<ServerCommon.ResponseCallback> ref = query.callbackRef;
        if (ref != null && ref.get() != null) {
            query.callbackRef.get().onResponse(errorCode, query.key, result);
        }
    }

    public final void parseSmartUnsubscribeReply(byte[] data, int offset) throws IOException {
        if ((unsubscribeReply = SmartUnsubscribeReply.parse(data, offset)) != null) {
            Log.i("parsevfd UnsubReply", "parseUnsubscribeCmd:" + unsubscribeReply.result);
        }
    }

    /**
     * Adds a person with one face picture under the given list type; the other personal fields are
     * not part of the request.
     */
    @Override
    public void addTargetFace(String name, String sex, String birthday, String nation, String certificateType, String identifyNumber, String telephone, String address, String listType,
            int groupId, String email, String remark, String job, String department, byte[] imageData, int width, int height, String imagePath) {
        int age;
        try {
            Date date = GlobalUnit.newDateFormat("yyyy-MM-dd").parse(birthday);
            // Age is the difference of calendar years only, so a birthday later in this year still
            // counts a full year; an unparsable birthday gives 0.
            age = new Date().getYear() - date.getYear();
        } catch (ParseException e) {
            e.printStackTrace();
            age = 0;
        }
        // Line breaks in the Base64 text are removed, and the size element carries the raw image
        // length.
        String imageBase64 = new String(Base64.encode(imageData, 0)).replaceAll("\\n", "");
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><personInfo><listType type=\"listType\">%s</listType><name type=\"string\" maxLen=\"127\"><![CDATA[%s]]></name><sex type=\"sexType\">%s</sex><age type=\"uint32\">%d</age><identifyNumber type=\"string\" maxLen=\"127\"><![CDATA[%s]]></identifyNumber><telephone type=\"string\" maxLen=\"63\"><![CDATA[%s]]></telephone><comment type=\"string\" maxLen=\"63\"><![CDATA[]]></comment></personInfo><faceImgs type=\"list\" maxCount=\"5\" count=\"1\"><item><pictureData type=\"string\" maxLen=\"95576\"><![CDATA[%s]]></pictureData><pictureNum type=\"uint32\">1</pictureNum><width type=\"uint32\">%d</width><height type=\"uint32\">%d</height><format type=\"formatType\">jpg</format><size type=\"uint32\">%d</size></item></faceImgs></config>",
                listType, name, sex, age, identifyNumber, telephone, imageBase64, width, height, imageData.length);
        sendCommand("AddTargetFace", 65544, strCommand, strCommand.length());
    }

    /**
     * 2 when the device-version reply announced snapshots, otherwise 0.
     */
    @Override
    public int smartStatusCode(int channel) {
        return supportsSnapshot ? 2 : 0;
    }

    /**
     * Stamps each result with the device name and face-match support before passing the list on
     * with result 0.
     */
    public final void parseFaceSearchResult(String buf) {
        ServerMessage.SearchData data = ServerMessage.SearchData.parseFaces(buf);
        for (int i = 0; i < data.results.size(); i++) {
            ServerMessage.SearchData.SearchResult result = data.results.get(i);
            result.deviceName = deviceName;
            result.faceMatchSupported = supportsFaceFlag;
            data.results.set(i, result);
        }
        NotifyCallback callback = this.searchCallback;
        if (callback != null) {
            callback.onSearchResult(currentAddress, 0, data);
        }
    }

    /**
     * Reads a face detection frame: a frame header, a block header with data that is skipped, then
     * per face a face header and its picture bytes. Faces with a picture are sent one by one as
     * 4097 results, and all faces together as one 4096 coordinate list.
     */
    public final void parseVfdFrame(byte[] buffer, int offset) throws IOException {
        VFDFrameHeader header = VFDFrameHeader.parse(buffer, offset);
        int blockOffset = offset + VFDFrameHeader.headerSize();
        int faceCount = header.faceCount;
        // A frame without faces sends nothing, not even an empty list.
        if (faceCount == 0) {
            return;
        }
        VFDFaceBlockHeader blockHeader = VFDFaceBlockHeader.parse(buffer, blockOffset);
        // The first face starts after the block header and its data.
        int faceOffset = blockOffset + VFDFaceBlockHeader.headerSize() + blockHeader.dataLength;
        FrameResult result = new FrameResult();
        result.faceList = new ArrayList<>();
        for (int i = 0; i < faceCount; i++) {
            VFDHeader faceHeader = VFDHeader.parse(buffer, faceOffset);
            int imageOffset = faceOffset + VFDHeader.headerSize();
            float temperature = temperatureFromRaw(faceHeader.temperature);
            // Only faces that carry picture bytes make a snapshot result.
            if (faceHeader.faceImage.dataLength > 0) {
                Log.i("ServerIPCamera ParseVfd",
                        "snap sex:" + faceHeader.sex + ",mask:" + (int) faceHeader.mask + ",temperature:" + faceHeader.temperature + ",mSupportThermal:" + supportsThermalFlag
                        + ",cTemperatureStatus:" + (int) faceHeader.temperatureStatus + ",tempUnitsType:" + (int) faceHeader.tempUnitsType);
                int snapId = faceHeader.snapId;
                long frameTime = header.frameTime;
                FrameResult snapFrame = new FrameResult();
                FaceDetectionResult detection = new FaceDetectionResult();
                snapFrame.snap = detection;
                ImageData image = detection.image;
                VFDFaceBlockHeader faceImage = faceHeader.faceImage;
                image.width = faceImage.width;
                image.height = faceImage.height;
                image.data = new byte[faceImage.dataLength];
                detection.snapId = snapId;
                detection.frameTime = frameTime;
                detection.deviceName = deviceName;
                detection.temperature = String.valueOf(temperature);
                snapFrame.snap.mask = "" + (int) faceHeader.mask;
                snapFrame.snap.temperatureStatus = "" + (int) faceHeader.temperatureStatus;
                FaceDetectionResult snap = snapFrame.snap;
                snap.tempUnitsType = faceHeader.tempUnitsType;
                // Without thermal support the temperature, its status and the mask are sent empty.
                if (!supportsThermalFlag) {
                    snap.temperatureStatus = "";
                    snap.temperature = "";
                    snap.mask = "";
                }
                System.arraycopy(buffer, imageOffset, snap.image.data, 0, faceHeader.faceImage.dataLength);
                DeviceStatusListener listener = this.streamListener;
                if (listener != null) {
                    listener.onFrameResult(4097, snapFrame, this, currentChannel);
                }
            } else {
                Log.i("ServerIPCamera ParseVfd",
                        "coordinate sex:" + faceHeader.sex + ",mask:" + (int) faceHeader.mask + ",temperature:" + faceHeader.temperature + ",mSupportThermal:"
                        + supportsThermalFlag + ",cTemperatureStatus:" + (int) faceHeader.temperatureStatus + ",tempUnitsType:" + (int) faceHeader.tempUnitsType);
            }
            FaceListItem originFace = new FaceListItem();
            originFace.targetId = faceHeader.targetId;
            originFace.left = faceHeader.left;
            originFace.top = faceHeader.top;
            originFace.right = faceHeader.right;
            originFace.bottom = faceHeader.bottom;
            originFace.confidence = faceHeader.confidence;
            originFace.temperature = String.valueOf(temperature);
            originFace.temperatureStatus = "" + (int) faceHeader.temperatureStatus;
            originFace.tempUnitsType = faceHeader.tempUnitsType;
            if (!supportsThermalFlag) {
                originFace.temperature = "";
                originFace.temperatureStatus = "";
            }
            result.faceList.add(originFace);
            // The next face follows this face's picture: with pictures of 1000 and 0 bytes, the
            // second face header starts 1000 bytes after the first picture begins.
            faceOffset = imageOffset + faceHeader.faceImage.dataLength;
        }
        DeviceStatusListener listener = this.streamListener;
        if (listener != null) {
            listener.onFrameResult(4096, result, this, currentChannel);
        }
    }

    @Override
    public int getCheckState() {
        return cloudUpgradeFlag;
    }

    /**
     * The snapshot version of parseVehicleByKeyResult, matched to the oldest waiting query.
     */
    public final void parseSnapVehicleByKey(String buf) {
        responsesLock.lock();
        ServerMessage.PendingQuery query;
        if (pendingResponses.size() > 0) {
            query = pendingResponses.remove(0);
        } else {
            query = null;
        }
        responsesLock.unlock();
        if (query == null) {
            return;
        }
        int errorCode = parseResponseCode(buf);
        ServerMessage.SnapResult result = ServerMessage.SnapResult.parseSnap(buf);
        WeakReference<ServerCommon.ResponseCallback> ref = query.callbackRef;
        if (ref != null && ref.get() != null) {
            query.callbackRef.get().onResponse(errorCode, query.key, result);
        }
    }

    /**
     * Reads a vehicle match frame (header, full picture, then plate picture), copies both pictures
     * and sends one 4098 result to the stream listener.
     */
    public final void parseVehicleMatchFrame(byte[] buffer, int offset) throws IOException {
        VMFrameHeader vmHeader = VMFrameHeader.parse(buffer, offset);
        Log.i("ServerIPCamera Match",
                "sex:" + vmHeader.sex + ",mask:" + (int) vmHeader.mask + ",temperature:" + vmHeader.temperature + ",mSupportThermal:" + supportsThermalFlag + ",wearmask:"
                + (int) vmHeader.mask + ",tempUnitsType:" + (int) vmHeader.tempUnitsType);
        // The full picture's header follows the match header, and its bytes follow that header.
        int fullOffset = offset + VMFrameHeader.headerSize();
        FrameResult result = new FrameResult();
        VehicleMatchInfo matchInfo = new VehicleMatchInfo();
        result.match = matchInfo;
        matchInfo.snapId = vmHeader.snapId;
        matchInfo.matchId = vmHeader.matchId;
        matchInfo.frameTime = vmHeader.frameTime;
        matchInfo.listTypeName = vehicleListTypeName(vmHeader.listType);
        result.match.name = new String(vmHeader.name).trim();
        VehicleMatchInfo match = result.match;
        match.similarity = vmHeader.similarity;
        match.age = vmHeader.age;
        match.groupName = new String(vmHeader.groupName).trim();
        result.match.remark = new String(vmHeader.remark).trim();
        ImageHeader fullHeader = ImageHeader.parse(buffer, fullOffset);
        int fullDataOffset = fullOffset + ImageHeader.headerSize();
        ImageData fullImage = result.match.fullImage;
        fullImage.width = fullHeader.width;
        fullImage.height = fullHeader.height;
        fullImage.data = new byte[fullHeader.dataLength];
        float temperature = temperatureFromRaw(vmHeader.temperature);
        result.match.temperature = String.valueOf(temperature);
        result.match.mask = String.valueOf(vmHeader.mask);
        VehicleMatchInfo matchWithTemp = result.match;
        matchWithTemp.tempUnitsType = vmHeader.tempUnitsType;
        System.arraycopy(buffer, fullDataOffset, matchWithTemp.fullImage.data, 0, fullHeader.dataLength);
        // The plate picture's header starts right after the full picture's bytes.
        int plateOffset = fullDataOffset + fullHeader.dataLength;
        ImageHeader plateHeader = ImageHeader.parse(buffer, plateOffset);
        int plateDataOffset = plateOffset + ImageHeader.headerSize();
        VehicleMatchInfo matchWithPlate = result.match;
        ImageData plateImage = matchWithPlate.plateImage;
        plateImage.width = plateHeader.width;
        plateImage.height = plateHeader.height;
        int plateLength = plateHeader.dataLength;
        byte[] plateData = plateImage.data = new byte[plateLength];
        matchWithPlate.deviceName = deviceName;
        // Without thermal support the temperature fields and mask are sent empty.
        if (!supportsThermalFlag) {
            matchWithPlate.temperatureStatus = "";
            matchWithPlate.temperature = "";
            matchWithPlate.mask = "";
        }
        System.arraycopy(buffer, plateDataOffset, plateData, 0, plateLength);
        DeviceStatusListener listener = this.streamListener;
        if (listener != null) {
            listener.onFrameResult(4098, result, this, currentChannel);
        }
    }

    /**
     * Stamps each vehicle result with the device name and passes the list on with result 0.
     */
    public final void parseVehicleSearchResult(String buf) {
        ServerMessage.SearchData data = ServerMessage.SearchData.parseVehicles(buf);
        for (int i = 0; i < data.results.size(); i++) {
            ServerMessage.SearchData.SearchResult result = data.results.get(i);
            result.deviceName = deviceName;
            data.results.set(i, result);
        }
        NotifyCallback callback = this.searchCallback;
        if (callback != null) {
            callback.onSearchResult(currentAddress, 0, data);
        }
    }

    /**
     * Asks for the days with recordings in one month, marked as UTC; the reply, type 65538, goes
     * to parseHolidayList.
     */
    public final void requestDatesExistRecord(String month) {
        String strCommand = GlobalUnit.formatString("<?xml version='1.0' encoding='UTF-8'?><queryCondition><condition MaxMonthCount=\"12\">%s</condition></queryCondition>",
                GlobalUnit.formatString("<month type=\"string\" timeZone=\"utc\">%s</month>", month));
        sendCommand("GetDatesExistRecord", 65538, strCommand, strCommand.length());
    }

    @Override
    public boolean isRecordDateSupported() {
        return supportsRecordDates;
    }

    /**
     * Handles at most one unit of unread input per call and returns true only when it consumed
     * bytes, so the caller can call again until false. Only the case of read position below write
     * position is handled.
     */
    @Override
    @SuppressLint("LongLogTag")
    public boolean processPacket(StreamSession session) {
        int end = m_iWritePos;
        int start = m_iReadPos;
        if (end == start) {
            return false;
        }
        if (start < end) {
            boolean handshakeDone = this.m_bRunning;
            // Before login the first 64 bytes are the handshake; nothing is read until the write
            // position reaches 64.
            if (!handshakeDone && end < 64) {
                return false;
            }
            if (!handshakeDone && end >= 64) {
                HandshakeHeader handshake = null;
                try {
                    handshake = HandshakeHeader.parse(m_receiveBuffer, start);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (handshake != null) {
                    int result = handshake.result;
                    // Result 1834 ends the session as error -7, which onSocketDisconnect reports
                    // as error type 24.
                    if (result == 1834) {
                        onSocketDisconnect(false, -7);
                        return false;
                    }
                    // The encryption type, key, protocol flags and channel index are kept for the
                    // login and the device description.
                    encryptEnabled = handshake.encryptType;
                    encryptKey = handshake.encryptKey;
                    deviceFlags = handshake.protocolFlags;
                    channelIndex = handshake.channelIndex;
                    streamType = result;
                }
                // The handshake is consumed and the session marked running before the login goes
                // out, so later calls parse packets.
                m_iReadPos += 64;
                this.m_bRunning = true;
                try {
                    sendLogin();
                } catch (Exception e) {
                    AppLog.e("ServerIPCamera", currentAddress + ":" + e.toString());
                }
                return true;
            }
            // A packet header needs more than headerLength unread bytes; with fewer the call waits
            // for more input.
            if (end - start > this.headerLength) {
                PacketHeader packet;
                try {
                    packet = PacketHeader.parse(m_receiveBuffer, start);
                } catch (IOException e) {
                    return false;
                }
                // A wrong magic value is only logged; the packet is still read by its length.
                if (packet.magic != 825307441) {
                    AppLog.e("ServerIPCamera", "------------head error-----------");
                }
                int length = packet.length;
                // a length of -1 marks a fragmented packet
                if (length == -1) {
                    // A fragment needs its packet header and fragment header present, and then its
                    // whole data, before anything is consumed.
                    int writePos = m_iWritePos;
                    int readPos = m_iReadPos;
                    int headerLen = this.headerLength;
                    if (writePos - readPos >= this.dataHeaderLength + headerLen) {
                        FragmentHeader fragment;
                        try {
                            fragment = FragmentHeader.parse(m_receiveBuffer, readPos + headerLen);
                        } catch (IOException e) {
                            return false;
                        }
                        int altLength = recvBufferAlt.length;
                        int totalLength = fragment.totalLength;
                        // recvBufferAlt grows to the announced total length and is kept for later
                        // packets.
                        if (altLength < totalLength) {
                            recvBufferAlt = new byte[totalLength];
                        }
                        int writeNow = m_iWritePos;
                        int readNow = m_iReadPos;
                        int packetHeaderLen = this.headerLength;
                        int fragmentHeaderLen = this.dataHeaderLength;
                        int fragmentLength = fragment.fragmentLength;
                        if (writeNow - readNow >= packetHeaderLen + fragmentHeaderLen + fragmentLength) {
                            // Fragment index 1 starts a new message at offset 0; later fragments
                            // append after the bytes already copied.
                            if (fragment.fragmentIndex == 1) {
                                fragmentOffset = 0;
                            }
                            // A fragment with a negative length, or one that would not fit after
                            // the bytes already copied, is refused and left in the buffer.
                            if (fragmentLength < 0 || fragmentOffset < 0 || fragmentOffset > recvBufferAlt.length - fragmentLength) {
                                return false;
                            }
                            System.arraycopy(m_receiveBuffer, readNow + packetHeaderLen + fragmentHeaderLen, recvBufferAlt, fragmentOffset, fragmentLength);
                            fragmentOffset += fragment.fragmentLength;
                            // The joined message is handled once the last fragment arrives, with
                            // its command header at offset 0 of recvBufferAlt.
                            if (fragment.fragmentIndex == fragment.fragmentCount) {
                                try {
                                    CommandHeader command = CommandHeader.parse(recvBufferAlt, 0);
                                    handleCommand(command.command, command.dataLength, 0, true);
                                } catch (Exception e) {
                                    AppLog.e("ServerIPCamera", "processPacket 2 " + currentAddress + ":" + e.toString());
                                }
                            }
                            // Consumes this fragment's headers and data whether or not the message
                            // is complete yet.
                            m_iReadPos += this.headerLength + this.dataHeaderLength + fragment.fragmentLength;
                            return true;
                        }
                    }
                    return false;
                }
                int writePos = m_iWritePos;
                int readPos = m_iReadPos;
                int headerLen = this.headerLength;
                // A whole packet is packet header plus packet.length bytes; the command header
                // follows the packet header, hence the headerLength offset.
                if (writePos - readPos >= length + headerLen) {
                    try {
                        CommandHeader command = CommandHeader.parse(m_receiveBuffer, readPos + headerLen);
                        handleCommand(command.command, command.dataLength, this.headerLength, false);
                    } catch (Exception e) {
                        AppLog.e("ServerIPCamera", currentAddress + ":" + e.toString());
                    }
                    // The packet is consumed even when handling it threw, so one bad packet cannot
                    // stall the stream.
                    m_iReadPos += this.headerLength + packet.length;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Stores the image configuration, marks the device as colour-capable when the reply has no
     * error, and passes both to the image config listener.
     */
    public final void parseImageConfig(String strData) {
        int errorCode = ServerCommon.parseErrorCode(strData);
        DeviceInfo config = imageConfig = DeviceInfo.parse(strData);
        DeviceInfo2 device = getDeviceInfo(false);
        if (device != null && errorCode == 0) {
            device.setSupportColor(true);
        }
        DeviceStatusListener listener = this.imageConfigListener;
        if (listener != null) {
            listener.onImageConfig(config, errorCode);
        }
    }

    /**
     * Handles backup status, media and talk audio itself and passes every other command to
     * parseReceivedPacket. offset is the packet header length for m_receiveBuffer, or 0 for a
     * message joined in recvBufferAlt.
     */
    public void handleCommand(int command, int dataLength, int offset, boolean fromAlt) {
        switch (command) {
            case 16779525:
                try {
                    // A non-zero backup status fails the current backup with code 12300; with no
                    // current backup the notify callback hears 12300 instead.
                    if (BackupStatus.parse(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength).status != 0 && this.notifyCallback != null) {
                        for (Map.Entry<String, ServerMessage.BackupEntry> entry : backupTasks.entrySet()) {
                            if (entry.getKey() != null && entry.getKey().equals(currentBackupId)) {
                                BackupManager.getInstance().failTask(entry.getKey(), 12300);
                                backupTasks.remove(entry.getKey());
                                currentBackupId = "";
                                return;
                            }
                        }
                        this.notifyCallback.onNotify(this, 12300);
                    }
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            // Frames under this command are handled as type 4096, which reports slot 0; 16780293
            // below handles type 4097 with the playback slot.
            case 16780289:
                try {
                    handleMediaData(offset, dataLength, fromAlt, 4096);
                    break;
                } catch (Exception e) {
                    AppLog.e("ServerIPCamera", currentAddress + ":" + e.toString());
                    break;
                }
            // Talk audio from the device, decoded and played only while talk is on.
            case 16780291:
                {
                    MediaHeader media;
                    try {
                        if (!fromAlt) {
                            media = MediaHeader.parse(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
                        } else {
                            media = MediaHeader.parse(recvBufferAlt, extraHeaderLength);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (firstAudio) {
                        firstAudio = false;
                        int sampleRate = 8000;
                        // The first frame after an alarm start picks the sample rate: codec 38 is
                        // AAC at 16000 Hz with its own decoder, and anything else is 8000 Hz for
                        // audioCodec.
                        if (media.codec == 38) {
                            sampleRate = 16000;
                            NotifyCallback callback = this.notifyCallback;
                            if (callback != null) {
                                callback.onAudioFormat(1, 9, 16000);
                            }
                            (aacDecoder = new H264Decode(true)).initAACDecoder(1, 16000);
                        } else {
                            NotifyCallback callback = this.notifyCallback;
                            if (callback != null) {
                                callback.onAudioFormat(1, 6, 8000);
                            }
                        }
                        // The player is started once, with the chosen rate, before the first frame
                        // is written.
                        initAudioPlayer(true, false, sampleRate);
                        startAudioPlayer();
                        startAudioOutput();
                    }
                    byte[] source = fromAlt ? recvBufferAlt : m_receiveBuffer;
                    int dataOffset = fromAlt ? offset + extraHeaderLength : m_iReadPos + offset + extraHeaderLength;
                    int audioHeaderLen = this.audioHeaderLength;
                    // The frame's bytes follow its MediaHeader, so the copied length is the data
                    // length minus the header size.
                    System.arraycopy(source, dataOffset + audioHeaderLen, audioBuffer, 0, dataLength - audioHeaderLen);
                    // Frames arriving while talk is off are copied but not played.
                    if (talkOn) {
                        if (media != null && media.codec == 38) {
                            streamLock.lock();
                            byte[] decoded = new byte[5120];
                            int decodedLength = aacDecoder.aacDecode(audioBuffer, media.dataLength, decoded);
                            byte[] pcm = new byte[decodedLength];
                            System.arraycopy(decoded, 0, pcm, 0, decodedLength);
                            streamLock.unlock();
                            writeAudio(pcm, decodedLength, false);
                            break;
                        }
                        if (audioCodec != null) {
                            streamLock.lock();
                            byte[] decoded = audioCodec.c(audioBuffer, dataLength - this.audioHeaderLength, 1);
                            int decodedLength = audioCodec.f();
                            streamLock.unlock();
                            writeAudio(decoded, decodedLength, false);
                        }
                    }
                    break;
                }
            case 16780293:
                try {
                    handleMediaData(offset, dataLength, fromAlt, 4097);
                    break;
                } catch (Exception e) {
                    AppLog.e("ServerIPCamera", currentAddress + ":" + e.toString());
                    break;
                }
            // Exceptions from the other commands are logged so that processPacket still consumes
            // the packet.
            default:
                try {
                    parseReceivedPacket(offset, fromAlt);
                    break;
                } catch (Exception e) {
                    AppLog.e("ServerIPCamera", currentAddress + ":" + e.toString());
                    break;
                }
        }
    }

    /**
     * Passes the status, error code and type of an image write to the image config listener;
     * exceptions are caught and printed.
     */
    public final void parseRestoreImage(int type, String strData) {
        try {
            ServerMessage.ResponseMessage message = new ServerMessage.ResponseMessage();
            message.success = parseStatusSuccess(strData);
            message.errorCode = parseResponseCode(strData);
            message.type = type;
            DeviceStatusListener listener = this.imageConfigListener;
            if (listener != null) {
                listener.onImageConfigResult(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for each video frame handled, so the frame watchdog sees the stream as alive.
     */
    public void resetFrameTimeout() {
        frameTimeoutCount = 0;
        frameReceived = true;
    }

    /**
     * Ids of 0 or below are refused without sending; the reply, type 65543, is handled as the
     * Audition operation.
     */
    @Override
    public boolean auditionCustomAudioAlarm(int channel, int audioId) {
        if (audioId <= 0) {
            return false;
        }
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\">\n<auditionAudioAlarm>\n<audioType type=\"audioAlarmType\">%d</audioType>\n</auditionAudioAlarm>\n</config>",
                Integer.valueOf(audioId));
        sendCommand("AuditionCustomizeAudioAlarm", 65543, strCommand, strCommand.length());
        return true;
    }

    /**
     * Tears down the session's pending work: backups stop, waiting reply keys and queued requests
     * are reported as cancelled and dropped, the reset is scheduled, and a disconnect that was not
     * manual is reported with a code chosen by the error.
     */
    @Override
    public void onSocketDisconnect(boolean manual, int errorCode) {
        AppLog.d("ServerIPCamera", "ServerIPCamera onSocketDisconnect currentAddress =" + currentAddress + ",errorCode=" + errorCode);
        synchronized (this) {
            BackupManager.getInstance().stopAll(currentAddress);
            // Keys of requests sent and still waiting are handed over before the map is cleared,
            // so their owners are not left waiting.
            if (pendingReplies.size() > 0) {
                ArrayList list = new ArrayList<>(pendingReplies.values());
                DeviceStatusListener listener = this.replyListener;
                if (listener != null) {
                    listener.onRepliesCancelled(list);
                }
                pendingReplies.clear();
            }
            // Queued requests are read and cleared under commandLock, the lock the queue timer
            // holds while sending.
            commandLock.lock();
            if (queuedRequests.size() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (ServerIpCamera.PendingRequest request : queuedRequests) {
                    list.add(request.replyKey);
                }
                DeviceStatusListener listener = this.replyListener;
                if (listener != null) {
                    listener.onRepliesCancelled(list);
                }
                queuedRequests.clear();
            }
            commandLock.unlock();
            TaskScheduler.getInstance().schedule(0, 0L, new TaskCallback() {
                @Override
                public void onTick(int arg) {
                    ServerIpCamera.this.reset();
                }
            });
            notifyDisconnect(currentAddress, errorCode);
            // Error -2 reports 12296, -3 reports 12297, -7 (a refused handshake) reports 12322
            // with error type 24, and any other error reports 3.
            if (!manual) {
                DeviceInfo2 info = new DeviceInfo2();
                info.setServerAddress(currentAddress);
                if (errorCode == -2) {
                    notifyVideoStart(this, info, 12296);
                } else if (errorCode == -3) {
                    notifyVideoStart(this, info, 12297);
                } else if (errorCode == -7) {
                    info.setErrType(24);
                    notifyVideoStart(this, info, 12322);
                } else {
                    notifyVideoStart(this, info, 3);
                }
            }
            // Stopping the queue timers means a later session must call startQueueTimer again, as
            // parseDeviceVersion does.
            supportsVideoFlag = false;
            stopQueueTimers();
            return;
        }
    }

    /**
     * Sends command 2314 with no payload; onFrameTick calls it after a frame marked the end of a
     * stream.
     */
    public final void startEncoderAck() {
        PacketHeader packet = new PacketHeader();
        CommandHeader command = new CommandHeader();
        command.command = 2314;
        command.dataLength = 0;
        packet.magic = 825307441;
        packet.length = CommandHeader.headerSize() + command.dataLength;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.write(packet.toBytes(), 0, headerLength);
            dos.write(command.toBytes(), 0, extraHeaderLength);
            sendSessionBytes(baos.toByteArray(), baos.size());
            dos.close();
            baos.close();
        } catch (IOException e) {
            AppLog.e("ServerIPCamera", "EncodeSendPacket error-->" + e.toString());
        }
    }

    /**
     * Sends the channel mask to the device: a zero mask closes streams (514), anything else opens
     * them (513) and resets the first-frame flags. The stream index comes from fileList, which
     * must not be null.
     */
    public void sendChannelSwitch(int mask, boolean firstStream, boolean mainStreamOnly) {
        PacketHeader packet = new PacketHeader();
        CommandHeader command = new CommandHeader();
        StreamControlPacket control = new StreamControlPacket();
        if (mask == 0) {
            command.command = 514;
        } else {
            command.command = 513;
            firstVideo = true;
            firstFrame = true;
        }
        command.dataLength = StreamControlPacket.headerSize();
        control.streamType = 0;
        control.channelMask = mask;
        // With one stream that stream is used and with none the index stays 0. With two or more,
        // mainStreamOnly takes the first, retry count 1 takes the second, and otherwise the last
        // is used.
        if (fileList.size() < 2) {
            if (fileList.size() == 1) {
                control.channelId = (byte) fileList.get(0).devChannel;
            }
        } else if (mainStreamOnly) {
            control.channelId = (byte) fileList.get(0).devChannel;
        } else if (GlobalUnit.retryTimes == 1) {
            control.channelId = (byte) fileList.get(1).devChannel;
        } else {
            ArrayList<StreamInfo> list = fileList;
            control.channelId = (byte) list.get(list.size() - 1).devChannel;
        }
        packet.magic = 825307441;
        packet.length = extraHeaderLength + command.dataLength;
        byte[] packetBuf;
        byte[] commandBuf;
        byte[] controlBuf;
        try {
            packetBuf = packet.toBytes();
            commandBuf = command.toBytes();
            controlBuf = control.toBytes();
        } catch (IOException e) {
            return;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1") + new String(controlBuf, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        sendSessionString(tmpStr);
        // After opening channels on a snapshot-capable device the notify callback hears 12295.
        if (mask != 0 && supportsSnapshot) {
            NotifyCallback callback = this.notifyCallback;
            if (callback != null) {
                callback.onNotify(this, 12295);
            }
        }
    }

    /**
     * Reads the errorCode attribute of the reply's root; a missing attribute, unparsable text or a
     * non-number gives 0.
     */
    @Override
    public int parseResponseCode(String strData) {
        SAXReader reader = new SAXReader();
        reader.setEncoding("UTF-8");
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        try {
            String code = reader.read(new StringReader(strData)).getRootElement().attributeValue("errorCode");
            if (code != null) {
                return Integer.parseInt(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes the four colour items (593, 594, 596, 595) with one byte each, as op type 3 inside a
     * 1032 data packet.
     */
    public final void sendColorOperation(int value) {
        ColorOpHeader op = new ColorOpHeader();
        op.length = ColorOpHeader.headerSize();
        op.itemCount = 4;
        op.opType = 3;
        // Each entry describes one one-byte item on channel 1; the value bytes below must follow
        // the same order as the entries.
        ColorChannelEntry entry1 = new ColorChannelEntry();
        entry1.itemId = 593;
        entry1.channel = 1;
        entry1.count = 1;
        entry1.length = 1;
        ColorChannelEntry entry2 = new ColorChannelEntry();
        entry2.itemId = 594;
        entry2.channel = 1;
        entry2.count = 1;
        entry2.length = 1;
        ColorChannelEntry entry3 = new ColorChannelEntry();
        entry3.itemId = 596;
        entry3.channel = 1;
        entry3.count = 1;
        entry3.length = 1;
        ColorChannelEntry entry4 = new ColorChannelEntry();
        entry4.itemId = 595;
        entry4.channel = 1;
        entry4.count = 1;
        entry4.length = 1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(baos);
        try {
            data.write(op.toBytes());
            data.write(entry1.toBytes());
            data.write(entry2.toBytes());
            data.write(entry3.toBytes());
            data.write(entry4.toBytes());
            // The order follows the entries: 0x11223344 sends 0x11 for hue, 0x22 for saturation,
            // 0x44 for light and 0x33 for contrast.
            data.writeByte((byte) (value >> 24 & 0xff));
            data.writeByte((byte) (value >> 16 & 0xff));
            data.writeByte((byte) (value & 0xff));
            data.writeByte((byte) (value >> 8 & 0xff));
            sendDataPacket(baos.toByteArray(), baos.size());
            data.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the vehicle search saved by searchByPlate, reading start, end, list and plate by
     * position; it returns false when nothing was saved.
     */
    public final boolean searchVehicleByTime() {
        if (searchParams.size() == 0) {
            return false;
        }
        String startTime = (String) searchParams.get(0);
        String endTime = (String) searchParams.get(1);
        List list = (List) searchParams.get(2);
        String plate = (String) searchParams.get(3);
        // The first checked list item sets the list type; with none checked the search covers
        // allList.
        Iterator iterator = list.iterator();
        String listType;
        while (true) {
            if (!iterator.hasNext()) {
                listType = "allList";
                break;
            }
            ComboBaseItem item = (ComboItem) iterator.next();
            if (item.bchecked) {
                listType = listTypeName(item.iItemValue);
                break;
            }
        }
        String strCommand = GlobalUnit.formatString("<?xml version=\"1.0\" encoding=\"utf-8\"?><config xmlns=\"http://www.ipc.com/ver10\" version=\"1.0\"><search><starttime type=\"string\"><![CDATA[%s]]></starttime><endtime type=\"string\"><![CDATA[%s]]></endtime><vehiclePlate type=\"string\"><![CDATA[%s]]></vehiclePlate><listType type=\"listType\">%s</listType></search></config>",
                startTime, endTime, plate, listType);
        sendCommand("SearchSnapVehicleByTime", 65549, strCommand, strCommand.length());
        return true;
    }

    @Override
    public void setFlashingLightOn(int channel) {
        sendAlarmOutputControl(8273, "flashingLight", true);
    }

    /**
     * Stores the play rate (0 when stopping, with audio released) and sends it under command 2310.
     */
    @Override
    public void setPlaybackState(int rate, boolean on, int channel, int mode) {
        streamLock.lock();
        this.streamOn = on;
        streamLock.unlock();
        if (this.streamOn) {
            this.playRate = rate;
            firstFrame = true;
        } else {
            this.playRate = 0;
            releaseAudio(true);
        }
        // the device plays the recordings at the rate (0 while paused)
        try {
            // The payload is 12 bytes: the rate, 1 or 0 for on, and the mode.
            sendCommand(2310, channel, ByteConverter.writer(12).putInt(this.playRate).putInt(on ? 1 : 0).putInt(mode).array());
        } catch (IOException e) {
            AppLog.e("ServerIPCamera", "playback state: " + e);
        }
    }

    /**
     * Asks for the days with recordings in the current month and the month before; an empty
     * previous month sends only the first request.
     */
    public final void requestRecordDates() {
        String month = DateUtils.currentTime("yyyy-MM");
        requestDatesExistRecord(month);
        String lastMonth = previousMonth(month);
        if (TextUtils.isEmpty(lastMonth)) {
            return;
        }
        requestDatesExistRecord(lastMonth);
    }

    /**
     * Sends command 4097 with no payload.
     */
    public final void requestSmartEventInfo() {
        CommandHeader command = new CommandHeader();
        command.command = 4097;
        command.dataLength = 0;
        PacketHeader packet = new PacketHeader();
        packet.magic = 825307441;
        packet.length = extraHeaderLength + command.dataLength;
        byte[] packetBuf;
        byte[] commandBuf;
        try {
            packetBuf = packet.toBytes();
            commandBuf = command.toBytes();
        } catch (IOException e) {
            return;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        sendSessionString(tmpStr);
    }

    /**
     * New-protocol devices with a non-alphanumeric address use applyColorConfig, the rest the
     * legacy parser.
     */
    @Override
    public void onCommandData(int type, byte[] data, int len, boolean isColorConfig) {
        if (isMotionEventEnabled()) {
            applyColorConfig(type, data, len, isColorConfig);
        } else {
            applyColorConfigLegacy(type, data, len, isColorConfig);
        }
    }

    @Override
    public void runBrush(int channel) {
        sendCommand("RunBrush", 12293, null, 0);
    }

    /**
     * Sends nothing for null data or a length of 0.
     */
    public void sendSubCommand(int command, byte[] data, int length) {
        if (data != null && length != 0) {
            CommandHeader header = new CommandHeader();
            header.command = command;
            header.dataLength = length;
            PacketHeader packet = new PacketHeader();
            packet.magic = 825307441;
            packet.length = extraHeaderLength + header.dataLength;
            byte[] packetBuf;
            byte[] headerBuf;
            try {
                packetBuf = packet.toBytes();
                headerBuf = header.toBytes();
            } catch (IOException e) {
                return;
            }
            String tmpStr;
            try {
                tmpStr = new String(packetBuf, "ISO-8859-1") + new String(headerBuf, "ISO-8859-1") + new String(data, "ISO-8859-1");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            sendSessionString(tmpStr);
            return;
        }
    }

    /**
     * Routes one media frame by its stream kind: 0 is video and goes to handleStreamFrame after
     * any format change is announced, and 1 is audio, which goes to the current backup or to
     * onAudioData.
     */
    public void handleMediaData(int offset, int length, boolean fromAlt, int frameType) {
        MediaHeader media;
        try {
            media = !fromAlt ? MediaHeader.parse(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength) : MediaHeader.parse(recvBufferAlt, extraHeaderLength);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        byte streamKind = media.streamKind;
        int codecType = 3;
        if (streamKind == 0) {
            int isMsVideo;
            // Codec 3 marks the frame for recordFlag, but only on live frames and on playback
            // frames with frame flag 1.
            if (media.codec == 3 && (frameType == 4096 || frameType == 4097 && media.frameFlag == 1)) {
                isMsVideo = 1;
            } else {
                isMsVideo = 0;
            }
            // The format is announced on the first frame or a size change, taken from live frames
            // or playback frames with flag 1; playback frames report the saved slot.
            if ((firstVideo || media.width != videoWidth || media.height != videoHeight) && (frameType == 4096 || frameType == 4097 && media.frameFlag == 1)) {
                NotifyCallback callback = this.notifyCallback;
                if (callback != null) {
                    callback.onVideoFormat(1, media.width, media.height, this, isMsVideo, media.frameRate, frameType == 4096 ? 0 : streamSlotOffset);
                }
                firstVideo = false;
                videoWidth = media.width;
                videoHeight = media.height;
            }
            if (frameType == 4096 || frameType == 4097 && media.frameFlag == 1) {
                recordFlag = isMsVideo;
            }
            handleStreamFrame(offset, fromAlt, frameType);
        } else if (streamKind == 1) {
            // Audio codecs map to the callback's codec numbers: 34 to 3, 35 to 2, 36 to 7, 38 to 9
            // and anything else to 0.
            byte codec = media.codec;
            if (codec != 34) {
                if (codec == 35) {
                    codecType = 2;
                } else if (codec == 36) {
                    codecType = 7;
                } else if (codec == 38) {
                    codecType = 9;
                } else {
                    codecType = 0;
                }
            }
            ConcurrentHashMap<Integer, Boolean> flags = this.commandFlags;
            // The audio format is announced on the first frame or when command flag 1 is set:
            // codec 38 at 16000 Hz, the others at 8000 Hz.
            if (flags != null && Boolean.TRUE.equals(flags.get(1)) || firstFrame) {
                NotifyCallback callback = this.notifyCallback;
                if (callback != null) {
                    if (media.codec == 38) {
                        callback.onAudioFormat(1, codecType, 16000);
                    } else {
                        callback.onAudioFormat(1, codecType, 8000);
                    }
                }
                firstFrame = false;
                this.commandFlags.put(1, Boolean.FALSE);
            }
            if (!fromAlt) {
                byte[] source = m_receiveBuffer;
                int dataOffset = m_iReadPos + offset + extraHeaderLength;
                int audioHeaderLen = this.audioHeaderLength;
                System.arraycopy(source, dataOffset + audioHeaderLen, audioBuffer, 0, length - audioHeaderLen);
            } else {
                byte[] source = recvBufferAlt;
                int dataOffset = offset + extraHeaderLength;
                int audioHeaderLen = this.audioHeaderLength;
                System.arraycopy(source, dataOffset + audioHeaderLen, audioBuffer, 0, length - audioHeaderLen);
            }
            // During a backup the audio is written to BackupManager and does not reach the audio
            // callback.
            for (Map.Entry<String, ServerMessage.BackupEntry> entry : backupTasks.entrySet()) {
                if (entry.getKey() != null && currentBackupId.equals(entry.getKey())) {
                    Channel channel = Channel.parse(entry.getKey());
                    if (channel != null) {
                        BackupManager.getInstance().writeMedia(channel, playRate, audioBuffer, length - this.audioHeaderLength, media.timestamp, media.timestampExt, codecType);
                    }
                    return;
                }
            }
            NotifyCallback callback = this.notifyCallback;
            if (callback != null) {
                callback.onAudioData(1, audioBuffer, length - this.audioHeaderLength, media.timestamp, media.timestampExt);
            }
        }
    }

    @Override
    public void requestMotionConfig() {
        sendCommand("GetMotionConfig", 65554, null, 0);
    }

    /**
     * The same linkage packet as setAlarmLinkage, with the type sent as the channel value after
     * types 9 and 10 are swapped.
     */
    @Override
    public void setAlarmLinkageSwitch(int type, int linkageType, int channel, int alarmOutParam) {
        PacketHeader packetHeader = new PacketHeader();
        CommandHeader commandHeader = new CommandHeader();
        AlarmLinkagePacket obj = new AlarmLinkagePacket();
        if (type == 10) {
            type = 9;
        } else if (type == 9) {
            type = 10;
        }
        obj.linkageType = linkageType;
        obj.channelValue = type;
        obj.alarmOutParam = alarmOutParam;
        commandHeader.command = 1538;
        int length = commandHeader.dataLength = AlarmLinkagePacket.headerSize();
        packetHeader.magic = 825307441;
        packetHeader.length = extraHeaderLength + length;
        byte[] packetBuf;
        byte[] commandBuf;
        byte[] objBuf;
        try {
            packetBuf = packetHeader.toBytes();
            commandBuf = commandHeader.toBytes();
            objBuf = obj.toBytes();
        } catch (IOException e) {
            return;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1") + new String(objBuf, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        sendSessionString(tmpStr);
    }

    /**
     * Queues the request without a reply key, so its answer is routed by type alone.
     */
    public final void sendCommand(String cgiName, int command, String data, int length) {
        sendCommandQueued(cgiName, command, data, length, null);
    }

    /**
     * Copies one video frame out of the receive buffer, handles end-of-stream flags and gives the
     * frame to the current backup or to the video callback.
     */
    public final void handleStreamFrame(int offset, boolean fromAlt, int frameType) {
        MediaHeader media;
        try {
            if (fromAlt) {
                media = MediaHeader.parse(recvBufferAlt, offset + extraHeaderLength);
            } else {
                media = MediaHeader.parse(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The video buffer only grows, to the largest frame seen so far, when the frame is bigger
        // than it.
        byte[] buffer = this.videoBuffer;
        if (buffer != null) {
            int length = buffer.length;
            int dataLength = media.dataLength;
            if (length < dataLength) {
                this.videoBuffer = new byte[dataLength];
            }
        }
        if (fromAlt) {
            System.arraycopy(recvBufferAlt, offset + extraHeaderLength + audioHeaderLength, this.videoBuffer, 0, media.dataLength);
        } else {
            System.arraycopy(m_receiveBuffer, m_iReadPos + offset + extraHeaderLength + audioHeaderLength, this.videoBuffer, 0, media.dataLength);
        }
        // Flag 2 asks for an acknowledgement on the next tick, and flag 3 marks the end of the
        // recording.
        byte frameFlag = media.frameFlag;
        hasFrameFlag = frameFlag != 0;
        int finished;
        if (frameFlag == 2) {
            streamEndPending = true;
            finished = 0;
        } else if (frameFlag == 3) {
            finished = 1;
        } else {
            finished = 0;
        }
        currentChannel = media.channel;
        // Playback frames with a size of 0 take the last known size, so the decoder never gets a
        // frame of 0 width or height.
        if (frameType == 4097) {
            int width = media.width;
            if (width != 0) {
                int last = lastVideoWidth;
                if (last == 0 || last != width) {
                    lastVideoWidth = width;
                }
            }
            int height = media.height;
            if (height != 0) {
                int last = lastVideoHeight;
                if (last == 0 || last != height) {
                    lastVideoHeight = height;
                }
            }
            if (width == 0) {
                media.width = lastVideoWidth;
            }
            if (height == 0) {
                media.height = lastVideoHeight;
            }
        }
        // Only the current backup entry takes the frame, and the method returns after it.
        for (Map.Entry<String, ServerMessage.BackupEntry> entry : backupTasks.entrySet()) {
            if (entry.getKey() != null && currentBackupId.equals(entry.getKey())) {
                Channel channel = Channel.parse(entry.getKey());
                // The end flag completes and drops the backup; frames with flag 2 are not written.
                if (finished != 0) {
                    AppLog.d("ServerIPCamera", "backup:" + currentBackupId + ", backupComplete, " + media.timestamp);
                    BackupManager.getInstance().completeTask(entry.getKey());
                    backupTasks.remove(entry.getKey());
                    currentBackupId = "";
                } else if (channel != null && media.frameFlag != 2) {
                    BackupManager.getInstance().writeVideo(channel, this.videoBuffer, media.dataLength, media.frameFlag == 1, media.width, media.height, recordFlag, media.frameRate, media.timestamp, media.timestampExt);
                }
                resetFrameTimeout();
                return;
            }
        }
        // Outside a backup the end flag reports the end of playback before the last frame is
        // delivered.
        if (finished != 0) {
            NotifyCallback callback = this.notifyCallback;
            if (callback != null) {
                callback.onPlaybackEnd(currentAddress, 1, streamSlotOffset);
            }
        }
        NotifyCallback callback = this.notifyCallback;
        if (callback != null) {
            callback.onVideoData(currentChannel, this.videoBuffer, media.dataLength, media.timestamp, hasFrameFlag, media.width, media.height, media.timestampExt, this, media.frameRate, frameType == 4096 ? 0 : streamSlotOffset, recordFlag, 0, 0, null);
        }
        resetFrameTimeout();
    }

    @Override
    public ArrayList<EquipmentHoliday> getItems() {
        return holidayDates;
    }

    /**
     * The three face groups are fixed here, with no device request: stranger, white list and black
     * list at indexes 0 to 2.
     */
    @Override
    public void requestFaceGroups() {
        ServerMessage.FaceListGroups groups = new ServerMessage.FaceListGroups();
        ServerMessage.FaceListGroups.Group stranger = new ServerMessage.FaceListGroups.Group();
        stranger.listType = "strangerList";
        stranger.name = "stranger";
        stranger.index = 0;
        groups.groups.add(stranger);
        ServerMessage.FaceListGroups.Group white = new ServerMessage.FaceListGroups.Group();
        white.listType = "whiteList";
        white.name = "whiteList";
        white.index = 1;
        groups.groups.add(white);
        ServerMessage.FaceListGroups.Group black = new ServerMessage.FaceListGroups.Group();
        black.listType = "blackList";
        black.name = "blackList";
        black.index = 2;
        groups.groups.add(black);
        NotifyCallback callback = this.searchCallback;
        if (callback != null) {
            callback.onFaceGroups(currentAddress, 0, groups);
        }
        DeviceInfo2 info = new DeviceInfo2();
        info.setFaceGroupInfo(groups);
        notifyVideoData(info, 12305);
    }

    /**
     * Talk on sends 1793 and off sends 1795; turning it off first releases audio, stops talk and
     * frees the AAC decoder.
     */
    @Override
    public void switchTalk(boolean on, boolean flag, int channel) {
        if (!on) {
            releaseAudio(false);
            stopTalk();
            H264Decode decode = aacDecoder;
            if (decode != null) {
                decode.destroyAACDecoder();
            }
        }
        // talkOn gates both the decoding of device audio and the encoding of microphone audio.
        this.talkOn = on;
        PacketHeader packet = new PacketHeader();
        CommandHeader command = new CommandHeader();
        command.command = on ? 1793 : 1795;
        command.dataLength = 0;
        packet.magic = 825307441;
        packet.length = extraHeaderLength + 0;
        byte[] packetBuf;
        byte[] commandBuf;
        try {
            packetBuf = packet.toBytes();
            commandBuf = command.toBytes();
        } catch (IOException e) {
            return;
        }
        String tmpStr;
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1") + new String(commandBuf, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        sendSessionString(tmpStr);
    }

    @Override
    public void setTripwireConfig(boolean onOff) {
        String strCommand = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config version=\"1.7\" xmlns=\"http://www.ipc.com/ver10\"><tripwire><switch type=\"boolean\">%s</switch></tripwire></config>",
                onOff ? "true" : "false");
        sendCommand("SetTripwireConfig", 65568, strCommand, strCommand.length());
    }

    /**
     * Sends one XML request as HTTP text inside command 16846080, or queues it while another is in
     * flight. The request's type becomes currentCommandType, which routes the reply in
     * dispatchReply.
     */
    public final void sendCommandQueued(String cgiName, int type, String body, int bodyLength, String replyKey) {
        Log.d("cmdTTt", " mCurrentType = " + currentCommandType + ";strInfo = " + cgiName + ";type=" + type);
        // only one request may wait for a reply, later ones are queued behind those already waiting
        if (currentCommandType != 0 || !commandLock.isHeldByCurrentThread() && !queuedRequests.isEmpty()) {
            // The queue timer calls this while holding commandLock, so its call passes the second
            // test and is sent even though the queue is not empty.
            commandLock.lock();
            ServerIpCamera.PendingRequest request = new ServerIpCamera.PendingRequest();
            request.cgiName = cgiName;
            request.commandType = type;
            request.body = body;
            request.bodyLength = bodyLength;
            request.replyKey = replyKey;
            queuedRequests.add(request);
            commandLock.unlock();
            return;
        }
        currentCommandType = type;
        // The HTTP text is the payload behind a MessageHeader that carries the sequence and the
        // text length.
        String data = buildHttpRequest(currentAddress, cgiName, body, bodyLength);
        byte[] bytes = data.getBytes();
        Log.i("ServerIPCamera", "http request:" + cgiName);
        Log.i("ServerIPCamera", "http data.length:" + data.length() + ", byte.length:" + bytes.length);
        int length = bytes.length;
        PacketHeader packet = new PacketHeader();
        CommandHeader command = new CommandHeader();
        command.command = 16846080;
        command.dataLength = MessageHeader.headerSize() + length;
        packet.magic = 825307441;
        packet.length = CommandHeader.headerSize() + command.dataLength;
        MessageHeader message = new MessageHeader();
        // The sequence identifies the reply; a reply key is stored under it, so the answer can
        // find its owner.
        nextPacketSequence(message, length);
        if (replyKey != null) {
            pendingReplies.put(message.sequence, replyKey);
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.write(packet.toBytes(), 0, headerLength);
            dos.write(command.toBytes(), 0, extraHeaderLength);
            dos.write(message.toBytes(), 0, MessageHeader.headerSize());
            dos.write(bytes, 0, length);
            sendSessionBytes(baos.toByteArray(), baos.size());
            dos.close();
            baos.close();
        } catch (IOException e) {
            AppLog.e("ServerIPCamera", "EncodeSendPacket error-->" + e.toString());
        }
    }

    /**
     * Expects yyyy-MM-dd text and matches year, month and day as numbers, so 2 and 02 are equal;
     * null or empty text gives false.
     */
    @Override
    public boolean isHolidayDate(int channel, String date) {
        if (date != null && !date.equals("")) {
            String[] dates = date.split("-");
            int size = holidayDates.size();
            for (int i = 0; i < size; i++) {
                EquipmentHoliday holiday = holidayDates.get(i);
                if (holiday != null && holiday.year == Integer.parseInt(dates[0]) && holiday.month == Integer.parseInt(dates[1])
                        && holiday.day == Integer.parseInt(dates[2])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setAudioAlarm(int channel) {
        sendAlarmOutputControl(8278, "audioAlarm", false);
    }

    @Override
    public void requestAudioAlarmOutConfig(int channel) {
        sendCommand("GetAudioAlarmOutConfig", 65539, null, 0);
    }

    @Override
    public boolean isTalkSupported(int channel) {
        return supportsTalk;
    }

    /**
     * Reads the device information again; the reply, type 65536, goes to parseDeviceInfo.
     */
    @Override
    public void refreshChannel(int channel) {
        sendCommand("GetDeviceInfo", 65536, null, 0);
    }

    /**
     * The direction text and speed are sent in a bare ptzControl fragment under type 8279.
     */
    @Override
    public void ptzControl(int channel, String direction, int speed) {
        String xml = String.format("<ptzControl><channelId>%d</channelId><direction>%s</direction><speed>%d</speed></ptzControl>", channel, direction, speed);
        sendCommand("PtzControl", 8279, xml, xml.length());
    }

    /**
     * The reply, type 4170, goes to the talk settings callback when one is set.
     */
    @Override
    public void requestTalkConfig(int channel) {
        sendCommand("GetTalkConfig", 4170, null, 0);
    }

    @Override
    public boolean sendTalkMessage(int channel, TalkMessage message) {
        String xml = message.toXml();
        sendCommand("SetTalkConfig", 4187, xml, xml.length());
        return true;
    }

    /** The microphone's sound captured for a talk goes to the device as talk audio. */
    @Override
    public void sendAudioPacket(byte[] audioBytes, int length, boolean isRecord, int codecType) {
        sendTalkAudio(audioBytes, length, isRecord, talkChannel);
    }

    /**
     * Encodes microphone audio and sends it as command 1794 with a MediaHeader; nothing is sent
     * while talk is off.
     */
    @Override
    public void sendTalkAudio(byte[] pcm, int length, boolean flag, int channel) {
        streamLock.lock();
        AudioCodec codec = audioCodec;
        if (codec != null && talkOn) {
            byte[] encoded = codec.e(pcm, length);
            // The encoded length comes from the codec after encoding, and the lock is released
            // before the packet is built.
            int encodedLength = audioCodec.g();
            streamLock.unlock();
            PacketHeader packet = new PacketHeader();
            CommandHeader command = new CommandHeader();
            MediaHeader media = new MediaHeader();
            media.streamKind = 1;
            media.frameFlag = 1;
            media.dataLength = encodedLength;
            command.command = 1794;
            int dataLength = command.dataLength = audioHeaderLength + encodedLength;
            packet.magic = 825307441;
            packet.length = extraHeaderLength + dataLength;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.write(packet.toBytes());
                dos.write(command.toBytes());
                dos.write(media.toBytes());
                dos.write(encoded, 0, encodedLength);
                sendSessionBytes(baos.toByteArray(), baos.size());
                baos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        streamLock.unlock();
    }

    /**
     * Gives each queued request a new sequence: the counter wraps from Integer.MAX_VALUE - 1 back
     * to 1, so 0 is never used.
     */
    public final void nextPacketSequence(MessageHeader message, int length) {
        if (++packetSequence >= Integer.MAX_VALUE) {
            packetSequence = 1;
        }
        message.sequence = packetSequence;
        message.length = length;
    }

    @Override
    public boolean isVideoSupported(int channel) {
        return supportsVideoFlag;
    }

    @Override
    public void flashingLightOff(int channel) {
        sendAlarmOutputControl(8274, "flashingLight", false);
    }

    @Override
    public void requestAudioConfig(int channel) {
        sendCommand("GetAudioStreamConfig", 65539, null, 0);
    }

    /**
     * A keep-alive is a packet header with length 0 and nothing after it.
     */
    @Override
    public void sendKeepAlive() {
        PacketHeader packet = new PacketHeader();
        packet.magic = 825307441;
        packet.length = 0;
        byte[] packetBuf;
        String tmpStr;
        try {
            packetBuf = packet.toBytes();
            tmpStr = null;
        } catch (IOException e) {
            return;
        }
        try {
            tmpStr = new String(packetBuf, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendSessionString(tmpStr);
    }

    /**
     * Starts a fresh request queue: it cancels the old timer, drops queued requests and clears the
     * in-flight type, then checks the queue every 10 ms after a 5 ms delay.
     */
    public final void startQueueTimer() {
        stopQueueTimers();
        commandLock.lock();
        queuedRequests.clear();
        commandLock.unlock();
        currentCommandType = 0;
        queueTimer = new Timer();
        TimerTask task = queueTask = new TimerTask() {
            @Override
            public void run() {
                // A queued request is sent only when no reply is awaited; it is removed after
                // sending, under the same lock, so the order holds.
                if (getCurrentCommandType(ServerIpCamera.this) == 0) {
                    getCommandLock(ServerIpCamera.this).lock();
                    if (getQueuedRequests(ServerIpCamera.this).size() > 0) {
                        ServerIpCamera.PendingRequest request = (ServerIpCamera.PendingRequest) getQueuedRequests(ServerIpCamera.this).get(0);
                        sendCommandFromQueue(ServerIpCamera.this, request.cgiName, request.commandType, request.body, request.bodyLength, request.replyKey);
                        getQueuedRequests(ServerIpCamera.this).remove(0);
                    }
                    getCommandLock(ServerIpCamera.this).unlock();
                }
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The task stops itself and its timer once the session is no longer running.
                if (!ServerIpCamera.this.m_bRunning) {
                    cancel();
                    if (getQueueTimer(ServerIpCamera.this) != null) {
                        getQueueTimer(ServerIpCamera.this).cancel();
                    }
                }
            }
        };
        queueTimer.schedule(task, 5L, 10L);
    }

    /**
     * Sends the volume as a four-byte value from SessionEncoder under command 1039.
     */
    @Override
    public void sendAudioVolume(int volume) {
        PacketHeader packet = new PacketHeader();
        CommandHeader command = new CommandHeader();
        command.command = 1039;
        command.dataLength = 4;
        packet.magic = 825307441;
        packet.length = extraHeaderLength + 4;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.write(packet.toBytes());
            dos.write(command.toBytes());
            dos.writeInt(new SessionEncoder().encodeVolume(volume));
            sendSessionBytes(baos.toByteArray(), baos.size());
            dos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopBrush(int channel) {
        sendCommand("StopBrush", 12294, null, 0);
    }

    /**
     * Cancels the timer before its task and clears both fields.
     */
    public void stopRefreshTimer() {
        Timer timer = refreshTimer;
        if (timer != null) {
            timer.cancel();
            refreshTimer = null;
        }
        TimerTask task = refreshTask;
        if (task != null) {
            task.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void requestPerimeterConfig() {
        sendCommand("GetPerimeterConfig", 65557, null, 0);
    }

    /**
     * Firmware older than 5.1.2 reports no tripwire support; from 5.1.2 on, the device-info flag
     * decides.
     */
    @Override
    public boolean isTripwireSupported(int channel) {
        if (GlobalUnit.compareVersions(softVersion, "5.1.2", "\\.") < 0) {
            return false;
        }
        return supportsTripwire;
    }

    /**
     * The reply, type 4160, goes raw to serverCallback, or as an error result when refused.
     */
    @Override
    public void requestImageConfigEx(int channel) {
        sendCommand("GetImageConfigEx", 4160,
                "<?xml version='1.0' encoding='utf-8'?><config xmlns='http://www.ipc.com/ver10' version='1.0'></config>",
                102);
    }

    @Override
    public void queryAzFocusConfig(int channel) {
        sendCommand("GetAZConfig", 4152,
                "<?xml version='1.0' encoding='utf-8'?><config xmlns='http://www.ipc.com/ver10' version='1.0'></config>",
                102);
    }

    @Override
    public void sendConfigCommand(int command, String action, String xml) {
        // 4161 uses SetImageConfig and 0x1039 SetAZConfig; any other command uses the given action
        // as its cgi name.
        String cgi = command == 4161 ? "SetImageConfig" : command == 0x1039 ? "SetAZConfig" : action;
        String str = "<?xml version='1.0' encoding='UTF-8'?><config version='1.7' xmlns='http://www.ipc.com/ver10'>" + xml
                + "</config>";
        sendCommand(cgi, command, str, str.length());
    }

    /**
     * Lens control goes through sendConfigCommand under 0x103A with the action as cgi name, on
     * channel {1}.
     */
    @Override
    public void sendFocusCommand(int mode, int value) {
        sendConfigCommand(0x103A, "cameraLensCtrlCall", GlobalUnit.formatString(
                "<content><chlId>{1}</chlId><actionType>%d</actionType><value>%d</value></content>", mode, value));
    }

    /**
     * PTZ commands use the same path as lens control, with the channel in braces.
     */
    @Override
    public void sendPtzCommand(int command, int speed, int channel, int stream) {
        sendConfigCommand(0x103A, "PtzControl", GlobalUnit.formatString(
                "<content><chlId>{%d}</chlId><ptzCmd>%d</ptzCmd><speed>%d</speed></content>", channel, command, speed));
    }

    @Override
    public void requestPirConfig() {
        sendCommand("GetPirConfig", 65555, null, 0);
    }

    @Override
    public void requestWhiteLightConfig(int channel) {
        sendCommand("GetWhiteLightAlarmOutConfig", 8272, null, 0);
    }

    /**
     * Subscribes to the smart types 9 and 10 in the stored subscription with mode 1, and does
     * nothing without a subscription or any of those types.
     */
    @Override
    public void subscribeSmart() {
        if (this.smartSubscription == null) {
            return;
        }
        Log.i("parsevfd subreq", "subscribeSmart:");
        SmartSubscribeRequest request = new SmartSubscribeRequest();
        int i = 0;
        request.reserved = 0;
        request.mode = 1;
        int count = 0;
        while (true) {
            SmartSubscriptionInfo subscription = this.smartSubscription;
            if (i >= subscription.count) {
                break;
            }
            int smartType = subscription.states[i].smartType;
            if (9 == smartType) {
                request.items[count] = new SmartEventItem();
                SmartEventItem[] items = request.items;
                items[count].smartType = 9;
                items[count].eventMask = 17895697;
                count++;
            } else if (10 == smartType) {
                request.items[count] = new SmartEventItem();
                SmartEventItem[] items = request.items;
                items[count].smartType = 10;
                items[count].eventMask = 17895697;
                count++;
            }
            i++;
        }
        request.count = count;
        if (count == 0) {
            return;
        }
        try {
            sendSubCommand(4098, request.toBytes(), SmartSubscribeRequest.headerSize());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The smart event info request goes out only with the first successful subscription of
        // this object.
        if (!smartInfoRequested) {
            requestSmartEventInfo();
            smartInfoRequested = true;
        }
    }

    /**
     * Code 1 gives the Fahrenheit sign, any other code the Celsius sign.
     */
    public static String temperatureUnitSymbolFromCode(int type) {
        if (type == 1) {
            return "\u2109";
        }
        return "\u2103";
    }

    /**
     * Maps list codes to names: 12 blackList, 13 whiteList, 14 outOfList, 22 temporaryList,
     * anything else allList.
     */
    public final String listTypeName(int value) {
        String name;
        if (value != 22) {
            switch (value) {
                case 12:
                    name = "blackList";
                    break;
                case 13:
                    name = "whiteList";
                    break;
                case 14:
                    name = "outOfList";
                    break;
                default:
                    name = "allList";
                    break;
            }
        } else {
            name = "temporaryList";
        }
        return name;
    }

    @Override
    public String firmwareVersion(String version) {
        return "1_0_0";
    }

    /**
     * Maps match list types to names: 1 whiteList, 2 blackList, anything else strangerList.
     */
    public final String vehicleListTypeName(int type) {
        String name = "strangerList";
        if (type != 0) {
            if (type != 1) {
                if (type == 2) {
                    name = "blackList";
                }
            } else {
                name = "whiteList";
            }
        }
        return name;
    }

    @Override
    public boolean isLocalOnly() {
        return false;
    }

    @Override
    public void searchYituSnapImage(SearchYituSnapImageReq req) {}

    @Override
    public String getExtraInfo() {
        return "";
    }

    @Override
    public int getPlaybackChannelCount(Channel channel) {
        return 1;
    }

    /**
     * One queued XML request: cgi name, reply type, body and its length, and the optional reply
     * key reported back on disconnect.
     */
    public class PendingRequest {
        public int bodyLength;
        public String replyKey;
        public String cgiName = "";
        public int commandType = 0;
        public String body = "";
    }
}
