/*
 * Manages one device connection for an Android camera or recorder client and the audio that goes
 * with it. openSession or openSessionByLink replaces the current StreamSession under
 * m_sessionSendLock. Received bytes pass through onSessionData into a growable buffer, which is
 * drained by repeated processPacket or processLegacyPacket calls. Configuration replies are split
 * by parseXmlPackets and decoded by parsePacket into streamItems, channelGroups or recordList. A
 * capture thread reads the microphone and hands chunks to sendAudioPacket, and device sound is
 * played through one AudioTrack and fed to the encoders; events go out to listener lists that are
 * static and so shared by every instance. Most device-specific members here do nothing or return a
 * fixed default, and release tears everything down while reset clears state so the object can
 * connect again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.util.Log;

import com.sdk.mediacodec.H264Decode;
import com.beldevo.configure.ComboItem;
import com.beldevo.network.LinkSession;
import com.beldevo.network.bean.ReqLiveStreamStatInfo;
import com.beldevo.network.bean.SearchYituSnapImageReq;
import com.beldevo.server.NVMSAccount.bean.AccountChannelBean;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Lint's NewApi check is silenced for the whole class, and TargetApi(16) tells lint to assume API
 * level 16 for the calls inside it.
 */
@SuppressLint("NewApi")
@TargetApi(16)
public class ServerBase {

	/**
	 * Static, so an XML listener added through any instance hears the replies of every instance;
	 * copy-on-write lets dispatchXmlData iterate while another thread adds or removes listeners.
	 */
	public static List<XmlListener> xmlListeners = new CopyOnWriteArrayList<>();
	/**
	 * Static like the other listener lists; notifyVideoStart and notifyVideoData walk a snapshot
	 * of it, so listeners added during a notification are not called until the next one.
	 */
	public static CopyOnWriteArrayList<DeviceStatusListener> streamListeners = new CopyOnWriteArrayList<>();
	public static ReentrantLock sLock = new ReentrantLock();
	public static List<String> sNames = new ArrayList<>();
	public static CopyOnWriteArrayList<PlayerListener> playerListeners = new CopyOnWriteArrayList<>();
	public static CopyOnWriteArrayList<AudioListener> audioListeners = new CopyOnWriteArrayList<>();

	/**
	 * Created by startConnectCheckTimer and cancelled, together with connectCheckTask, by release
	 * and reset.
	 */
	public Timer connectCheckTimer;
	public TimerTask connectCheckTask;
	public long lastTime1;
	public long lastTime2;
	public H264Decode noiseReducer;
	public byte[] recordBuffer;
	/**
	 * Filled by putCommandFlag: the key is a response ID, the value tells whether the request that
	 * expects it was one of three particular request IDs; a later entry for the same response ID
	 * replaces the earlier one.
	 */
	public ConcurrentHashMap<Integer, Boolean> commandFlags = new ConcurrentHashMap<>();
	public Timer messageTimer;
	public TimerTask messageTask;
	public boolean bufferReady;
	/**
	 * Set only by initAudioRecorder; when true, feedAudioData meters and encodes played audio
	 * whatever captureEnabled says, and setCaptureEnabled leaves the play encoder untouched.
	 */
	public boolean m_bAecEnabled = false;
	/**
	 * Held while the current session is closed, replaced and connected in openSession,
	 * openSessionByLink and release; reset closes the session only when no other thread holds it.
	 * sendSessionBytes and sendSessionString do not take it.
	 */
	public ReentrantLock m_sessionSendLock = new ReentrantLock();
	public boolean m_bRunning = false;
	/**
	 * Only data arriving from this session goes into m_receiveBuffer; any other session keeps its
	 * own buffer in onSessionData.
	 */
	public StreamSession m_currentSession = null;
	public StreamSession m_backupSession = null;
	/**
	 * Each non-null entry is closed by release.
	 */
	public ArrayList<StreamSession> sessionList = new ArrayList<>();
	public boolean m_bMultiSession = false;
	public NotifyCallback notifyCallback = null;
	/** False while a screen swaps its callbacks: the replies of the device settings requests are then not delivered. */
	public boolean notifyEnabled = true;
	public UpgradeCheckCallback iCheckUpgrade = null;
	public NotifyCallback serverCallback = null;
	public DeviceStatusListener levelListener = null;
	public VideoInfoCallback iVideoInfo = null;
	public SinkListener sinkListener = null;
	public AlarmListener alarmListener = null;
	public DeviceStatusListener statusListener = null;
	public ServerEventListener transferListener = null;
	public LiveListener liveListener = null;
	public final int TIMEOUT_INTERVAL;
	public final int smallBufferSize;
	public final int largeBufferSize;
	public boolean fuHanDevice;
	public boolean flagB;
	public boolean flagC;
	public int flagD;
	public boolean flagE;
	public boolean flagF;
	public boolean flagG;
	public boolean flagH;
	public boolean flagI;
	public boolean flagJ;
	public boolean flagK;
	public boolean flagL;
	public boolean flagM;
	public boolean flagN;
	public boolean flagO;
	public boolean flagP;
	public boolean flagQ;
	public boolean flagR;
	public boolean flagS;
	public boolean flagT;
	/**
	 * 25000 bytes; reset zeroes it and release drops it.
	 */
	public byte[] frameBuffer;
	/**
	 * The unread bytes of m_receiveBuffer lie between m_iReadPos and m_iWritePos; onSessionData
	 * compacts or grows the array once the write position reaches m_iBufferSize.
	 */
	public int m_iReadPos;
	public int m_iWritePos;
	/**
	 * Must always equal m_receiveBuffer.length: it starts at 51200 and grows in steps of 51200.
	 */
	public int m_iBufferSize;
	public byte[] m_receiveBuffer;
	public byte[] commandBuffer;
	public int commandLength;
	public byte[] replyBuffer;
	public int replyLength;
	/**
	 * Both encoders are created by startEncoder, released by stopEncoder and used by
	 * feedAudioData, all under encoderLock, so an encoder is never used after it has been
	 * released.
	 */
	public AudioEncoder recordEncoder;
	public AudioEncoder playEncoder;
	public boolean firstPacket;
	public boolean packetPaused;
	/**
	 * Guards messageTimer and messageTask in stopMessageTimer, release and reset.
	 */
	public ReentrantLock timerLock;
	/**
	 * feedAudioData and setCaptureEnabled touch the encoders only while m_bTalking or m_bRecording
	 * is true.
	 */
	public boolean m_bTalking;
	public boolean m_bRecording;
	/**
	 * Set by initAudioRecorder from AudioRecord.getMinBufferSize; it also sizes the short sample
	 * array of captureAudioLoop.
	 */
	public int minRecordBufferSize;
	public AudioRecord audioRecord;
	public int audioFrameCount;
	/**
	 * The loop condition of captureAudioLoop; stopAudioCapture clears it and the loop ends after
	 * its current pass.
	 */
	public boolean recordActive;
	public Visualizer visualizer;
	/**
	 * When false, captureAudioLoop still reads the microphone but sends nothing, or 640 zero bytes
	 * for server types 10 and 11.
	 */
	public boolean captureEnabled;
	/**
	 * Fixed capture settings; initAudioRecorder passes the same 16 and 2 as literals, which are
	 * AudioFormat.CHANNEL_IN_MONO and ENCODING_PCM_16BIT.
	 */
	public final int sampleRate;
	public final int channelConfig;
	public final int audioFormat;
	public int talkState;
	public int talkChannel;
	public boolean talkRequested;
	/**
	 * Chooses behaviour throughout: 4 connects to dataPort and parses with processLegacyPacket; 5
	 * records at 16000 Hz and sends 8-bit samples; 7 and 10 read raw bytes; 7 also rounds the
	 * record buffer; 10 and 11 send silence when capture is off.
	 */
	public int m_iServerType;
	public String ipAddress;
	public long connectStartTime;
	public ReentrantLock sendLock;
	/**
	 * Guards audioRecord against being released or replaced by initAudioRecorder while
	 * captureAudioLoop reads from it.
	 */
	public ReentrantLock audioRecordLock;
	public ReentrantLock encoderLock;
	public ReentrantLock dataLock;
	public boolean connectAllowed;
	/**
	 * Counts onSessionData calls, empty ones included; the connect-check task treats a value of
	 * zero at its 30-second tick as a silent connection and then resets it.
	 */
	public int recvCounter;
	public String currentAddress;
	public int serverPort;
	/**
	 * Used instead of serverPort as the connect port when the server type is 4.
	 */
	public int dataPort;
	/**
	 * Cleared by parsePacket once a record list (key 3646) has been parsed.
	 */
	public boolean searchingRecords;
	/**
	 * Widens the two key ranges parsePacket accepts for stream items and channel groups; zero
	 * leaves both ranges empty.
	 */
	public int commandRange;
	public int channelCount;
	/**
	 * Rebuilt from scratch by parsePacket on key 3646, holding at most one record per id.
	 */
	public ArrayList<RecordItem> recordList;
	public long streamStartTime;
	public long receivedBytes;
	public long sentBytes;
	public long receivedFrames;
	public long droppedFrames;
	public long videoBytes;
	public long audioBytes;
	public long lastFrameTime;
	public long lastAudioTime;
	public long decodeTime;
	public long renderTime;
	public long bitRate;
	public long frameInterval;
	public long lastReceivedBytes;
	public long lastReceivedFrames;
	public long connectTime;
	public long loginTime;
	public long lastActiveTime;
	public int reconnectCount;
	public boolean autoReconnect;
	public int videoWidth;
	public int videoHeight;
	public int frameRate;
	public int streamType;
	public int channelMask;
	public long lastHeartbeat;
	public boolean playbackMode;
	public byte[] talkBuffer;
	public byte[] playbackBuffer;
	public boolean playbackActive;
	public int playbackLength;
	public List<ServerMessage.PendingItem> pendingMessages;
	/**
	 * Guards pendingMessages while reset clears them.
	 */
	public ReentrantLock pendingLock;
	public int alarmInputCount;
	public int alarmOutputCount;
	public int sensorCount;
	public int audioInputCount;
	public int audioOutputCount;
	public int diskCount;
	public int networkCount;
	public int ptzCount;
	public int ipcCount;
	public int analogCount;
	public int maxStreamCount;
	public int maxPlaybackCount;
	public boolean liveEnabled;
	public boolean playbackEnabled;
	public boolean talkEnabled;
	public boolean alarmEnabled;
	/**
	 * Both are set from the first byte of a key-3918 entry in parsePacket.
	 */
	public boolean stateReceived;
	public boolean stateEnabled;
	public boolean audioRecordMode;
	public int audioCodecType;
	/**
	 * Null until a decoder is attached; stopDecoder marks it stopped and getCheckState reads it.
	 */
	public DecoderState decoderState;
	public boolean newProtocol;
	public boolean encrypted;
	public String deviceVersion;
	public boolean versionChecked;
	public int protocolVersion;
	public boolean upgrading;
	public int maxPacketSize;
	/**
	 * -1 until startStreamCommand records the command of a stream request.
	 */
	public int lastCommandId;
	public boolean closing;
	public boolean firstConnect;
	public boolean reconnecting;
	/**
	 * Filled by parsePacket; parseXmlPackets clears it only after a reply has passed its checks,
	 * while handleConfigReply clears it before parsing.
	 */
	public ArrayList<StreamItem> streamItems;
	/** The channels of the last channel-list reply (streamItems hold those of the last reply only). */
	private final ArrayList<ChannelItem> channelList = new ArrayList<>();
	/**
	 * Rebuilt by parsePacket from channel-group entries; each group holds its own video stream
	 * items.
	 */
	public ArrayList<ChannelGroup> channelGroups;
	/**
	 * Refilled by getDateList on every call and searched by hasDate, so hasDate sees only the
	 * dates of the last getDateList call.
	 */
	public ArrayList<String> dateList;
	public Visualizer.OnDataCaptureListener visualizerListener;
	/**
	 * Makes getCheckState report 3 once the decoder has stopped with nothing pending.
	 */
	public boolean checkPending;
	// the state the device sessions share with their subclasses
	public String serverName = "";
	public byte[] recvBufferAlt = new byte[51200];
	public int fragmentOffset = 0;
	public boolean notifyCallbackLocked = false;
	public NotifyCallback searchCallback = null;
	public NotifyCallback audioAlarmCallback = null;
	public DeviceStatusListener streamListener = null;
	public DeviceStatusListener imageConfigListener = null;
	public DeviceStatusListener replyListener = null;
	public ReentrantLock responsesLock = new ReentrantLock();
	public List<ServerMessage.PendingQuery> pendingResponses = null;
	/**
	 * Set by handleConfigReply to the two streams a live command can pick from; null before the
	 * first channel list.
	 */
	public ArrayList<StreamInfo> fileList = null;
	public ReentrantLock streamLock = new ReentrantLock();
	public boolean streamOn = false;
	public boolean talkOn = false;
	public int playRate = 0;
	public byte[] videoBuffer = new byte[204800];
	public byte[] audioBuffer = new byte[10240];
	public boolean hasFrameFlag = false;
	public int recordFlag = 0;
	public int frameTimeoutCount = 0;
	public boolean frameReceived = false;
	public long firmwareCode = 0L;
	public boolean isPtzDevice = false;
	public boolean supportsTemperature = false;
	public boolean temperatureEnabled = false;
	public boolean connectionReady = false;
	public boolean configPending = false;
	public boolean alarmFlag = false;
	public long audioMaxSize = 307200L;
	public int eventMask = 0;
	public int warningMask = 0;
	public int alarmMask = 0;
	public int channelMode = 0;
	/**
	 * Created by initAudioPlayer and stopped and released by releaseAudio; writeAudio writes to it
	 * only while flagR is true.
	 */
	public AudioTrack audioTrack = null;

	/**
	 * Sets each field to its starting value; reset later restores the flags fuHanDevice to flagN
	 * to these same values but leaves the counters and the buffer size alone.
	 */
	public ServerBase()
	{
		TIMEOUT_INTERVAL = 5000;
		smallBufferSize = 10240;
		largeBufferSize = 51200;
		fuHanDevice = false;
		flagB = false;
		flagC = true;
		flagD = 0;
		flagE = false;
		flagF = false;
		flagG = false;
		flagH = false;
		flagI = false;
		flagJ = false;
		flagK = false;
		flagL = false;
		flagM = false;
		flagN = true;
		flagO = false;
		flagP = false;
		flagQ = false;
		flagR = false;
		flagS = false;
		flagT = false;
		frameBuffer = new byte[25000];
		m_iReadPos = 0;
		m_iWritePos = 0;
		// The receive buffer and its recorded size must match, because onSessionData compares
		// positions with m_iBufferSize rather than with the array length.
		m_iBufferSize = 51200;
		m_receiveBuffer = new byte[51200];
		commandBuffer = new byte[10240];
		commandLength = 0;
		replyBuffer = new byte[10240];
		replyLength = 0;
		recordEncoder = null;
		playEncoder = null;
		firstPacket = true;
		packetPaused = false;
		timerLock = new ReentrantLock();
		m_bTalking = false;
		m_bRecording = false;
		minRecordBufferSize = 0;
		audioRecord = null;
		audioFrameCount = 0;
		recordActive = false;
		visualizer = null;
		captureEnabled = false;
		sampleRate = 8000;
		channelConfig = 16;
		audioFormat = 2;
		talkState = 0;
		talkChannel = 0;
		talkRequested = false;
		m_iServerType = 0;
		ipAddress = "ip";
		connectStartTime = 0L;
		sendLock = new ReentrantLock();
		audioRecordLock = new ReentrantLock();
		encoderLock = new ReentrantLock();
		dataLock = new ReentrantLock();
		connectAllowed = true;
		recvCounter = 0;
		currentAddress = "";
		serverPort = 0;
		dataPort = 0;
		searchingRecords = false;
		commandRange = 0;
		channelCount = 0;
		recordList = null;
		streamStartTime = 0L;
		receivedBytes = 0L;
		sentBytes = 0L;
		receivedFrames = 0L;
		droppedFrames = 0L;
		videoBytes = 0L;
		audioBytes = 0L;
		lastFrameTime = 0L;
		lastAudioTime = 0L;
		decodeTime = 0L;
		renderTime = 0L;
		bitRate = 0L;
		frameInterval = 0L;
		lastReceivedBytes = 0L;
		lastReceivedFrames = 0L;
		connectTime = 0L;
		loginTime = 0L;
		lastActiveTime = 0L;
		reconnectCount = 0;
		autoReconnect = true;
		videoWidth = 0;
		videoHeight = 0;
		frameRate = 0;
		streamType = 0;
		channelMask = 0;
		lastHeartbeat = 0L;
		playbackMode = false;
		talkBuffer = new byte[4096];
		playbackBuffer = new byte[40960];
		playbackActive = false;
		playbackLength = 0;
		pendingMessages = null;
		pendingLock = new ReentrantLock();
		alarmInputCount = 0;
		alarmOutputCount = 0;
		sensorCount = 0;
		audioInputCount = 0;
		audioOutputCount = 0;
		diskCount = 0;
		networkCount = 0;
		ptzCount = 0;
		ipcCount = 0;
		analogCount = 0;
		maxStreamCount = 0;
		maxPlaybackCount = 0;
		liveEnabled = true;
		playbackEnabled = true;
		talkEnabled = false;
		alarmEnabled = false;
		stateReceived = false;
		stateEnabled = false;
		audioRecordMode = false;
		audioCodecType = 0;
		decoderState = null;
		newProtocol = false;
		encrypted = false;
		deviceVersion = "";
		versionChecked = false;
		protocolVersion = 0;
		upgrading = false;
		maxPacketSize = 204800;
		// -1 stands for no stream command sent yet.
		lastCommandId = -1;
		closing = false;
		firstConnect = true;
		reconnecting = false;
		streamItems = new ArrayList<>();
		channelGroups = new ArrayList<>();
		dateList = new ArrayList<>();
		// Both capture callbacks are empty, so a visualizer given this listener delivers data that
		// is dropped.
		visualizerListener = new Visualizer.OnDataCaptureListener() {
			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {}

			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {}
		};
		checkPending = false;
	}

	/**
	 * Static accessor used by the connect-check task to read the server type of the instance it
	 * belongs to.
	 */
	public static int serverTypeOf(ServerBase server)
	{
		return server.m_iServerType;
	}

	/**
	 * Returns the connect result of a new StreamSession. Any previous session is closed first, and
	 * the lock is held across close, creation and connect so that release cannot close the session
	 * halfway through. The server type is stored before anything else because the port choice
	 * below depends on it.
	 */
	public boolean openSession(int serverType, String address, int dataPort, int port, boolean useAltAddress, String altAddress) {
	    m_iServerType = serverType;
	    m_sessionSendLock.lock();

	    if (m_currentSession != null) {
	        m_currentSession.close();
	        m_currentSession = null;
	    }

	    connectStartTime = System.currentTimeMillis();
	    boolean success;
	    // 0L is the token for a direct connection; openSessionByLink passes a real token to
	    // LinkSession instead.
	    m_currentSession = new StreamSession(this, 0L);
	    currentAddress = address;
	    serverPort = port;
	    this.dataPort = dataPort;

	    // With useAltAddress the socket goes to altAddress, but currentAddress keeps address, so
	    // notifyDisconnect and getCurrentAddress still report the primary address. Example: type
	    // 4, dataPort 6036, port 9000 connects to "6036"; any other type connects to "9000".
	    if (useAltAddress) {
	        success = m_currentSession.connect(altAddress, m_iServerType == 4
	            ? Integer.toString(dataPort) : Integer.toString(port));
	    } else {
	        success = m_currentSession.connect(address, m_iServerType == 4
	            ? Integer.toString(dataPort) : Integer.toString(port));
	    }

	    m_sessionSendLock.unlock();
	    return success;
	}

	public void setFlagG(boolean flagG) {
		this.flagG = flagG;
	}

	/**
	 * A zero linkToken is refused before anything changes, so the current session and server type
	 * stay as they were. Otherwise the current session is closed and replaced by a LinkSession,
	 * and true is returned only when connectLink returns 0.
	 */
	public boolean openSessionByLink(int iServerType, String address, String linkHost, int linkPort, long linkToken) {
	    if (linkToken == 0L) return false;
	    m_iServerType = iServerType;

	    m_sessionSendLock.lock();

	    if (m_currentSession != null) {
	        m_currentSession.close();
	        m_currentSession = null;
	    }

	    StreamSession session = m_currentSession = new LinkSession(this, linkToken);
	    currentAddress = address;

	    int result = session.connectLink(address, linkHost, linkPort);

	    m_sessionSendLock.unlock();
	    return result == 0;
	}

	/**
	 * Exact string match, such as "2024-03-15", against the dates of the last getDateList call; it
	 * is false before the first call.
	 */
	public boolean hasDate(String szDate)
	{
		int nCount = dateList.size();
		for (int i = 0; i < nCount; i++)
		{
			if (dateList.get(i).equals(szDate))
			{
				return true;
			}
		}

		return false;
	}

	public void setFlagQ(boolean flagQ)
	{
		this.flagQ = flagQ;
	}

	public int getProtocolVersion()
	{
		return protocolVersion;
	}

	public void setFlagF(boolean bFlagF)
	{
		flagF = bFlagF;
	}

	/**
	 * Runs onMessageTimer on a timer thread 6 seconds after the call and then every 6 seconds;
	 * onMessageTimer does nothing in this class. stopMessageTimer, release and reset cancel both
	 * the timer and the task.
	 */
	public void startMessageTimer()
	{
		messageTimer = new Timer("createMessageTimer");
		messageTask = new TimerTask()
		{
			@Override
			public void run()
			{
				ServerBase.this.onMessageTimer();
			}
		};

		messageTimer.schedule(messageTask, 6000L, 6000L);
	}

	public long getLoginTime()
	{
		return loginTime;
	}

	public void setStateEnabled(boolean bStateEnabled)
	{
		stateEnabled = bStateEnabled;
	}

	/**
	 * Destroys any existing native noise reducer before creating a new one, so at most one reducer
	 * is held by this instance; releaseNoiseReducer frees it.
	 */
	public void createNoiseReducer()
	{
		if (noiseReducer != null)
		{
			noiseReducer.destroyNoiseReducation();
			noiseReducer = null;
		}

		noiseReducer = new H264Decode(true);
		noiseReducer.createNoiseReducation();
	}

	/**
	 * The list is static, so this removes the listener for every instance; null and unknown
	 * listeners are ignored.
	 */
	public void removePlayerListener(PlayerListener playerListener)
	{
		if(playerListener != null
				&& playerListeners.contains(playerListener))
		{
			playerListeners.remove(playerListener);
		}
	}

	public void setVideoInfoCallback(VideoInfoCallback videoInfoCallback)
	{
		iVideoInfo = videoInfoCallback;
	}

	public void removeAudioListener(AudioListener audioListener)
	{
		if(audioListener != null
			&& audioListeners.contains(audioListener))
		{
			audioListeners.remove(audioListener);
		}
	}

	/**
	 * Always stores the flag. The play encoder's input is switched only when AEC is off and a talk
	 * or recording is running, and encoderLock keeps that switch from overlapping an encode or a
	 * release.
	 */
	public void setCaptureEnabled(boolean enabled) {
	    captureEnabled = enabled;
	    if (!m_bAecEnabled) {
	        encoderLock.lock();
	        if (playEncoder != null && (m_bTalking || m_bRecording)) {
	            playEncoder.setInputEnabled(enabled);
	        }
	        encoderLock.unlock();
	    }
	}

	public void releaseNoiseReducer()
	{
		if(noiseReducer != null)
		{
			noiseReducer.destroyNoiseReducation();
			noiseReducer = null;
		}
	}

	/**
	 * Compares by identity and walks from the end, so earlier indices stay valid while matching
	 * entries are removed.
	 */
	public void removeXmlListener(XmlListener xmlListener)
	{
		if(xmlListener == null
			|| xmlListeners == null)
		{
			return;
		}

		for(int i=xmlListeners.size()-1;i>=0;i--)
		{
			if(xmlListener == xmlListeners.get(i))
			{
				xmlListeners.remove(xmlListener);
			}
		}
	}

	/**
	 * Returns flagT whatever i is.
	 */
	public boolean isTrueInt2(int i)
	{
		return flagT;
	}

	public long getVideoBytes()
	{
		return videoBytes;
	}

	public long getReceivedFrames()
	{
		return receivedFrames;
	}

	public long getLastFrameTime()
	{
		return lastFrameTime;
	}

	public void setCommandRange(int range)
	{
		commandRange = range;
	}

	public int getServerType()
	{
		return m_iServerType;
	}

	/** Channels the device has beyond getChannelCount (IP channels of a recorder); sessions that have them override. */
	public int getExtraChannelCount()
	{
		return 0;
	}

	/** Whether channel (1-based) is one of the device's channels. */
	public boolean isChannelAvailable(int channel)
	{
		return channel >= 1 && channel <= getChannelCount() + getExtraChannelCount();
	}

	/** Whether recordings of channel can be played from their main (pre-coded) stream; sessions that can override. */
	public boolean isPreCodeStreamSupported(int channel)
	{
		return false;
	}

	/** Whether channel records a sub stream besides the main one; sessions that report it override. */
	public boolean hasSubStream(int channel)
	{
		return false;
	}

	/** The fish-eye type of a channel's lens: 0 none, 1 ceiling, 2 wall; sessions of fish-eye devices override. */
	public int getFishEyeType(int channel)
	{
		return 0;
	}

	/** How the device renders channel's fish-eye picture (0 none); sessions of fish-eye devices override. */
	public int getRenderType(int channel)
	{
		return 0;
	}

	/** Whether the logged-in user may hear channel; devices with user rights override. */
	public boolean hasAudioAuthority(int channel)
	{
		return true;
	}

	/** Whether the logged-in user may play channel's recordings; devices with user rights override. */
	public boolean hasPlaybackRight(int channel)
	{
		return true;
	}

	/** Whether the device records on a memory card whose state can be asked for. */
	public boolean isSdCardSupported()
	{
		return false;
	}

	/** Plays (on) or stops the sound of the channel's stream. */
	public void requestAudio(int channel, boolean on, int param1, int param2)
	{
		if (on)
		{
			startAudioOutput();
		}
		else
		{
			releaseAudio(true);
		}
	}

	/** Asks the device to play channel's recordings from start to end (seconds since 1970) at speed. */
	public void requestSpeedPlay(int command, int channel, int speed, int stream, int start, int end)
	{
		try
		{
			sendCommand(command, channel, ByteConverter.writer(16).putInt(speed).putInt(stream).putInt(start).putInt(end).array());
		}
		catch (IOException e)
		{
			AppLog.e("ServerBase", "speed play: " + e);
		}
	}

	/** Sends a binary command for channel: the channel (an int) followed by data. */
	public void sendCommand(int command, int channel, byte[] data) throws IOException
	{
		sendPacket(command, ByteConverter.writer(4 + data.length).putInt(channel).put(data).array());
	}

	/** Sends data as the data command (1032). */
	public void sendPacket(byte[] data) throws IOException
	{
		sendPacket(1032, data);
	}

	/**
	 * Frames a command as a packet header (magic and length), then a command header (command and
	 * data length), then the data. packet.length counts the command header and the data, so the
	 * array holds the packet header size plus packet.length bytes. Without a current session
	 * nothing is sent and no error is raised.
	 */
	private void sendPacket(int command, byte[] data) throws IOException
	{
		PacketHeader packet = new PacketHeader();
		packet.magic = 825307441;
		packet.length = CommandHeader.headerSize() + data.length;
		CommandHeader header = new CommandHeader();
		header.command = command;
		header.dataLength = data.length;
		byte[] bytes = ByteConverter.writer(PacketHeader.headerSize() + packet.length).put(packet.toBytes()).put(header.toBytes())
				.put(data).array();
		sendSessionBytes(bytes, bytes.length);
	}

	/** Devices that play a requested span only once told to begin override this. */
	public void beginPlayback()
	{
	}

	/** Forgets a stream's queued command once it has been sent. */
	public void removeStreamInfo(StreamInfo streamInfo)
	{
		if (streamInfo != null)
		{
			streamInfo.pending = false;
		}
	}

	/**
	 * Sets both flags; getCheckState then reports 2, 3 or 0 depending on pending work.
	 */
	public void stopDecoder()
	{
		if(decoderState != null)
		{
			decoderState.stopped = true;
			decoderState.stopRequested = true;
		}
	}

	public int getChannelCount()
	{
		return channelCount;
	}

	public long getBitRate()
	{
		return bitRate;
	}

	public void setPlayListener(NotifyCallback p)
	{
		this.serverCallback = p;
	}

	public void setIpAddress(String str)
	{
		ipAddress = str;
	}

	public boolean isNewProtocol()
	{
		return newProtocol;
	}

	public void setFuHanDevice(boolean isIt)
	{
		fuHanDevice = isIt;
	}

	/**
	 * true releases recordEncoder and false releases playEncoder; the field is nulled so
	 * startEncoder creates a fresh one next time.
	 */
	public void stopEncoder(boolean isRecodeEncoder) {
	    encoderLock.lock();

	    if (isRecodeEncoder) {
	        if (recordEncoder != null) {
	            recordEncoder.release();
	            recordEncoder = null;
	        }
	    } else {
	        if (playEncoder != null) {
	            playEncoder.release();
	            playEncoder = null;
	        }
	    }

	    encoderLock.unlock();
	}

	public void setAlarmListener(AlarmListener alarmListener)
	{
		this.alarmListener = alarmListener;
	}

	/**
	 * Only clears the flag: captureAudioLoop sees it on its next pass, then releases audioRecord
	 * and sets it to null, so initAudioRecorder must run again before the next startAudioCapture.
	 */
	public void stopAudioCapture()
	{
		recordActive = false;
	}

	public void setConnectTime(long connectTime)
	{
		this.connectTime = connectTime;
	}

	public boolean isFlagL()
	{
		return flagL;
	}

	public void setNotifyCallback(NotifyCallback notifyCallback)
	{
		Log.i("ChannelInfoActivity-->","setInterface notifyCallback = " + notifyCallback);
		this.notifyCallback = notifyCallback;
	}

	public void logChannel(String text, int channelId)
	{
		DeviceManager.INSTANCE.reportChannel(text, channelId);
	}

	/**
	 * Booleans become "true" or "false", inputSourceSensor and each item id are wrapped in braces,
	 * and the defense items come before the bridge items inside defenseSwitchParam; a null list
	 * adds nothing. Example: id A, nodeType x, attrs [m] gives <item id="{A}"><nodeType
	 * type="nodeType">x</nodeType><defenseAttrs type="list"><item>m</item></defenseAttrs></item>.
	 */
	public String buildDefenseXml(DefenseConfig config)
	{
		String list = "";
		List<DefenseConfig.Item> defenseConfigs = config.defenseItems;
		if(defenseConfigs != null) {
			for (DefenseConfig.Item item : defenseConfigs) {
				String innerList = "";
				Iterator<?> iterator = item.defenseAttrs.iterator();
				while (iterator.hasNext()) {
					// Each attribute is cast to String, so a non-String entry throws
					// ClassCastException.
					innerList += String.format("<item>%s</item>", (String) iterator.next());
				}
				list += String.format(
						"<item id=\"{%s}\"><nodeType type=\"nodeType\">%s</nodeType><defenseAttrs type=\"list\">%s</defenseAttrs></item>",
						item.id, item.nodeType, innerList);
			}
		}

		String bridgeList = "";
		List<DefenseConfig.Item> bridgeConfigs = config.bridgeItems;
		if(bridgeConfigs != null) {
			for (DefenseConfig.Item item : bridgeConfigs) {
				String innerList = "";
				Iterator<?> iterator = item.defenseAttrs.iterator();
				while (iterator.hasNext()) {
					innerList += String.format("<item>%s</item>", (String) iterator.next());
				}
				bridgeList += String.format(
						"<item id=\"{%s}\"><nodeType type=\"nodeType\">%s</nodeType><defenseAttrs type=\"list\">%s</defenseAttrs></item>",
						item.id, item.nodeType, innerList);
			}
		}

		// Values are inserted into the format exactly as given.
		return String.format(
				"<defenseSwitch>%s</defenseSwitch><remoteSwitch>%s</remoteSwitch><sensorSwitch>%s</sensorSwitch><inputSourceSensor>{%s}</inputSourceSensor><defenseSwitchParam type=\"list\">%s%s</defenseSwitchParam>",
				config.defenseSwitch ? "true" : "false",
				config.remoteSwitch ? "true" : "false",
				config.sensorSwitch ? "true" : "false",
				config.inputSourceSensor,
				list,
				bridgeList);
	}

	public long getStreamStartTime()
	{
		return streamStartTime;
	}

	public long getDecodeTime()
	{
		return decodeTime;
	}

	public void setLiveListener(LiveListener w)
	{
		this.liveListener = w;
	}

	public void setDroppedFrames(long droppedFrames)
	{
		this.droppedFrames = droppedFrames;
	}

	/**
	 * isG725 picks the encoder: true fills recordEncoder, false fills playEncoder, each with a
	 * different first init argument. An existing encoder is kept as it is, with its earlier
	 * settings.
	 */
	public void startEncoder(boolean isRecodeEncoder, boolean isG725, int currMode)
	{
		encoderLock.lock();

		if(isG725)
		{
			if(recordEncoder == null)
			{
				recordEncoder = new AudioEncoder();
				recordEncoder.init(false, isRecodeEncoder, currMode);
			}
		}
		else
		{
			if(playEncoder == null)
			{
				playEncoder = new AudioEncoder();
				playEncoder.init(true, isRecodeEncoder, currMode);
			}
		}
		encoderLock.unlock();
	}

	/**
	 * Only id (as the request ID) and group (as the response ID) affect anything; the other
	 * arguments are passed on but putCommandFlag ignores them.
	 */
	public void requestCommand(int id, int group, boolean ipChange, int filter, int strValue, int nValue, boolean ipIndex, int ip)
	{
		putCommandFlag(id, group, ipChange, filter, strValue, nValue, ipIndex, ip, false, false);
	}

	public void setFlagI(boolean flagI)
	{
		this.flagI = flagI;
	}

	public boolean isFlagE()
	{
		return flagE;
	}

	public int getWritePos()
	{
		return m_iWritePos;
	}

	public void setDefaultAudioMode() {
		setAudioMode(AudioMode.DEFAULT);
	}

	/**
	 * Only requestID and responseID are used. The response ID maps to true when the request ID is
	 * 2051, 0x502 or 0x903 and to false for any other, and the map is recreated if it was set to
	 * null.
	 */
	public void putCommandFlag(int requestID, int responseID, boolean bIsGetCmd, int status, int endStatus, int channelFlag, boolean waitForResponse, int channelMask, boolean hasFlag8, boolean hasFlag4)
	{
		if (commandFlags == null)
		{
			commandFlags = new ConcurrentHashMap<Integer, Boolean>();
		}
		if (requestID == 2051 || requestID == 0x502 || requestID == 0x903)
		{
			commandFlags.put(responseID, true);
		}
		else
		{
			commandFlags.put(responseID, false);
		}
	}

	/**
	 * The old count moves to lastReceivedBytes first, so the two fields give the bytes received
	 * between calls. Example: 1000 then 1500 leaves last = 1000 and a difference of 500.
	 */
	public void setReceivedBytes(long receivedBytes)
	{
		saveReceivedBytes();
		this.receivedBytes = receivedBytes;
	}

	/**
	 * Layout: a PacketHeader, then entryCount fixed-size PacketEntry records, then the entry
	 * bodies back to back. A null or short buffer, a non-positive count, or a table that overruns
	 * payloadLen is refused before the lists are cleared, so a refused reply leaves the previous
	 * results in place.
	 */
	public void parseXmlPackets(byte[] payloadBytes, int payloadLen)
	{
	    if (payloadBytes == null || payloadLen <= 0 || payloadLen > payloadBytes.length
	            || payloadLen < PacketHeader.size()) {
	        return;
	    }

	    PacketHeader header = ByteParser.parseHeader(payloadBytes, 0);

	    if (header.entryCount <= 0) {
	        return;
	    }

	    // The long cast keeps a huge entryCount from overflowing int and slipping past the size
	    // check.
	    if ((long) header.entryCount * PacketEntry.size() + PacketHeader.size() > payloadLen) {
	        return;
	    }

	    streamItems.clear();
	    channelGroups.clear();

	    // the entry table follows the header, the entry bodies follow the table
	    int currentOffset = PacketHeader.size() + 0;
	    // Example: payloadLen 100, a header of H bytes and 3 entries of E bytes give a body of 100
	    // - H - 3E bytes.
	    int bodyLength = payloadLen - currentOffset - header.entryCount * PacketEntry.size();
	    byte[] bodyData = new byte[bodyLength];
	    ByteUtils.copyFrom(payloadBytes, bodyData, header.entryCount * PacketEntry.size() + currentOffset);
	    int remaining = bodyLength;

	    for (int i = 0; i < header.entryCount; i++)
	    {
	        // Entries are read from the table in payloadBytes, while their bodies come from
	        // bodyData, whose front always holds the current entry's body.
	        PacketEntry entry = ByteParser.parseEntry(payloadBytes, currentOffset);

	        // An entry that claims a negative length or more bytes than remain stops parsing; the
	        // entries parsed before it keep their results.
	        if (entry.length < 0 || entry.length > remaining) {
	            break;
	        }

	        // The last argument is true only for the final entry in the table, even when an
	        // earlier entry stops the loop.
	        parsePacket(entry.command, bodyData, entry.length, entry.count, i == header.entryCount - 1);

	        // drop the consumed body so the next entry starts at index 0
	        ByteUtils.copyFrom(bodyData, bodyData, entry.length);
	        remaining -= entry.length;

	        currentOffset += PacketEntry.size();
	    }
	}

	/**
	 * Only HARDWARE asks for a platform echo-cancelling source; every other mode records from the
	 * plain microphone.
	 */
	public void setAudioMode(AudioMode audioMode)
	{
		if (audioMode == AudioMode.HARDWARE)
		{
			initAudioRecorder(true);
		}
		else
		{
			initAudioRecorder(false);
		}
	}

	public void setAudioBytes(long audioBytes)
	{
		this.audioBytes = audioBytes;
	}

	public void setFlagO(boolean flagO)
	{
		this.flagO = flagO;
	}

	/**
	 * Type 5 records at 16000 Hz and others at 8000 Hz, mono 16-bit. For type 7 or a fuHan device
	 * the buffer is rounded up to a multiple of 640: for example 1800 leaves 520 over, adds 120
	 * and becomes 1920. VOICE_COMMUNICATION is used only when aecEnable holds and the shared audio
	 * effect state allows it; otherwise the source is MIC. The old recorder is released and
	 * replaced under audioRecordLock so captureAudioLoop never reads a released one.
	 */
	public final void initAudioRecorder(boolean aecEnable)
	{
		int iAudioRecordSampleRate = m_iServerType == 5 ? 16000 : 8000;
		minRecordBufferSize = AudioRecord.getMinBufferSize(iAudioRecordSampleRate, 16, 2);
		AppLog.write("ServerBase", "initAudioRecorder aecEnable = " + aecEnable + ",m_iServerType = " + m_iServerType + ", m_bFuHanDevice = " + fuHanDevice + ", channelConfiguration = 16");
		if (m_iServerType == 7 || fuHanDevice)
		{
			if (minRecordBufferSize % 640 != 0)
			{
				minRecordBufferSize += 640 - minRecordBufferSize % 640;
			}
		}
		// captureEnabled follows aecEnable, so switching modes also turns sending on or off.
		captureEnabled = aecEnable;
		audioRecordLock.lock();
		int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
		if (!aecEnable || AudioEffectState.instance.isVoipSourceDisabled()
				|| AudioEffectState.instance.getProcessingMode() != ProcessingMode.OFF)
		{
			audioSource = MediaRecorder.AudioSource.MIC;
		}
		if (audioRecord != null)
		{
			audioRecord.release();
		}
		audioRecord = new AudioRecord(audioSource, iAudioRecordSampleRate, 16, 2, minRecordBufferSize);
		m_bAecEnabled = aecEnable;
		audioRecordLock.unlock();
	}

	public void setFlagM(boolean flagM)
	{
		this.flagM = flagM;
	}

	public void setFlagE(boolean flagE)
	{
		this.flagE = flagE;
	}

	public void setFlagJ(boolean flagJ)
	{
		this.flagJ = flagJ;
	}

	public void setPlaybackMode(boolean playbackMode)
	{
		this.playbackMode = playbackMode;
	}

	public void setFlagL(boolean flagL)
	{
		this.flagL = flagL;
	}

	public void setFlagC(boolean flagC)
	{
		this.flagC = flagC;
	}

	public void setTalkEnabled(boolean talkEnabled)
	{
		this.talkEnabled = talkEnabled;
	}

	public void saveReceivedBytes()
	{
		lastReceivedBytes = receivedBytes;
	}

	public void setStreamType(int streamType)
	{
		this.streamType = streamType;
	}

	/**
	 * Like the other notify methods, walks a snapshot of the static player list, skipping null
	 * entries.
	 */
	public void notifyPlayersNext()
	{
		PlayerListener playerListener;
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while(iterator.hasNext())
		{
			playerListener = iterator.next();
			if(playerListener != null)
			{
				playerListener.onNext();
			}
		}
	}

	public void saveReceivedFrames()
	{
		lastReceivedFrames = receivedFrames;
	}

	public void setFlagK(boolean flagK)
	{
		this.flagK = flagK;
	}

	public DecoderState getDecoderState()
	{
		return decoderState;
	}

	public void notifyPlayerStateChanged(boolean state)
	{
		PlayerListener playerListener;
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while(iterator.hasNext())
		{
			playerListener = iterator.next();
			if(playerListener != null)
			{
				playerListener.onStateChanged(state);
			}
		}
	}

	public void setLastActiveTime(long lastActiveTime)
	{
		this.lastActiveTime = lastActiveTime;
	}

	public void setFlagN(boolean flagN)
	{
		this.flagN = flagN;
	}

	public DeviceInfo2 getDeviceInfo(boolean flag)
	{
		return DeviceManager.INSTANCE.getDeviceInfo(this, flag);
	}

	public void notifyStatusUpdate(ServerMessage.StatusInfo status) {
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while (iterator.hasNext()) {
			PlayerListener listener = iterator.next();
			if (listener != null) {
				listener.onStatus(status);
			}
		}
	}

	public String getCurrentAddress()
	{
		return currentAddress;
	}

	/**
	 * Lists every day from the first day of the previous month through the end of this month, then
	 * keeps at most 30 days ending today. Example: on 15 March of a non-leap year the list starts
	 * 1 Feb, today sits at index 42, and the window 13 to 42 runs from 14 Feb to 15 Mar. The
	 * shared dateList itself is returned and refilled on the next call.
	 */
	public ArrayList<String> getDateList()
	{
		SimpleDateFormat sdf = GlobalUnit.newDateFormat("yyyy-MM-dd");
		String curDate =  sdf.format(new Date());

		ArrayList<String> dates = new ArrayList<String>();
		Date curTime = new Date();

		Date startDate = startOfMonth(curTime);
		Date endDate = endOfMonth(curTime);

		while (!startDate.after(endDate)) {
		    dates.add(sdf.format(startDate));
		    startDate = nextDay(startDate);
		}

		int endIndex = 0;
		for (int i = 0; i < dates.size(); i++)
		{
			if (dates.get(i).equals(curDate))
			{
				endIndex = i;
				break;
			}
		}

		// counter reaches 0 after 30 steps, at endIndex - 29; if endIndex is below 29 it never
		// does, so startIndex stays 0 and the whole span from the first day of the previous month
		// is kept.
		int startIndex = 0;
		int counter = 30;
		for (int i = endIndex; i >= 0; i--)
		{
			counter--;
			if (counter <= 0)
			{
				startIndex = i;
				break;
			}
		}

		dateList.clear();
		for (int i = startIndex; i <= endIndex; i++)
		{
			dateList.add(dates.get(i));
		}

		return dateList;
	}

	public void notifyText(String text)
	{
		PlayerListener playerListener;
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while(iterator.hasNext())
		{
			playerListener = iterator.next();
			if(playerListener != null)
			{
				playerListener.onTextReceived(text);
			}
		}
	}

	public byte[] getReceiveBuffer()
	{
		return m_receiveBuffer;
	}

	public void notifyVideoStart(ServerBase server, DeviceInfo2 deviceInfo, int channelIndex)
	{
		DeviceStatusListener eventListener;
		Iterator<DeviceStatusListener> iterator = streamListeners.iterator();
		while(iterator.hasNext())
		{
			eventListener = iterator.next();
			if(eventListener != null)
			{
				eventListener.onServerEvent(server, deviceInfo, channelIndex);
			}
		}
	}

	public void setLoginTime(long loginTime)
	{
		this.loginTime = loginTime;
	}

	/**
	 * Tears down in order: drops the notify callback so nothing is reported, stops both encoders
	 * and the capture loop, cancels both timers, closes the current session and every listed
	 * session, runs the clearState hook, then drops the buffers. Afterwards onSessionData ignores
	 * data because m_receiveBuffer is null. The static xmlListeners list is cleared, which affects
	 * all instances.
	 */
	public void release()
	{
	    notifyCallback = null;

	    stopEncoder(true);
	    stopEncoder(false);
	    stopAudioCapture();
	    timerLock.lock();

	    if (messageTimer != null) {
	        messageTimer.cancel();
	        messageTimer = null;
	    }

	    if (messageTask != null) {
	        messageTask.cancel();
	        messageTask = null;
	    }

	    timerLock.unlock();

	    if (connectCheckTimer != null) {
	        connectCheckTimer.cancel();
	        connectCheckTimer = null;
	    }

	    if (connectCheckTask != null) {
	        connectCheckTask.cancel();
	        connectCheckTask = null;
	    }

	    recvCounter = 0;

	    m_sessionSendLock.lock();

	    if (m_currentSession != null) {
	        m_currentSession.close();
	        m_currentSession = null;
	    }

	    m_sessionSendLock.unlock();

	    if (sessionList != null) {
	        for (int i = 0; i < sessionList.size(); i++) {
	            StreamSession session = sessionList.get(i);
	            if (session != null) {
	                session.close();
	            }
	        }
	    }

	    clearState();
	    m_receiveBuffer = null;
	    commandBuffer = null;
	    replyBuffer = null;
	    frameBuffer = null;
	    m_iWritePos = 0;
	    m_iReadPos = 0;
	    m_bRunning = false;
	    xmlListeners.clear();
	    System.gc();
	}

	public void addPlayerListener(PlayerListener playerListener)
	{
		if (playerListener != null
				&& !playerListeners.contains(playerListener)) {
			playerListeners.add(playerListener);
		}
	}

	public void notifyVideoData(DeviceInfo2 deviceInfo, int value)
	{
		DeviceStatusListener eventListener;
		Iterator<DeviceStatusListener> iterator = streamListeners.iterator();
		while(iterator.hasNext())
		{
			eventListener = iterator.next();
			if(eventListener != null)
			{
				eventListener.onStreamEvent(deviceInfo, value);
			}
		}
	}

	/**
	 * Same teardown as release, but it keeps notifyCallback and the listeners, zeroes the buffers
	 * instead of dropping them, restores the flags and clears pending messages so the object can
	 * connect again. The current session is closed only if m_sessionSendLock is free at that
	 * moment; while another thread holds it, the session is left open.
	 */
	public void reset()
	{
	    stopEncoder(true);
	    stopEncoder(false);
	    stopAudioCapture();
	    timerLock.lock();

	    if (messageTimer != null) {
	        messageTimer.cancel();
	        messageTimer = null;
	    }

	    if (messageTask != null) {
	        messageTask.cancel();
	        messageTask = null;
	    }

	    timerLock.unlock();

	    if (connectCheckTimer != null) {
	        connectCheckTimer.cancel();
	        connectCheckTimer = null;
	    }

	    if (connectCheckTask != null) {
	        connectCheckTask.cancel();
	        connectCheckTask = null;
	    }

	    recvCounter = 0;

	    if (!m_sessionSendLock.isLocked()) {
	        m_sessionSendLock.lock();

	        if (m_currentSession != null) {
	            m_currentSession.close();
	            m_currentSession = null;
	        }

	        m_sessionSendLock.unlock();
	    }

	    if (m_receiveBuffer != null) {
	        Arrays.fill(m_receiveBuffer, (byte) 0);
	    }

	    if (frameBuffer != null) {
	        Arrays.fill(frameBuffer, (byte) 0);
	    }

	    if (commandBuffer != null) {
	        Arrays.fill(commandBuffer, (byte) 0);
	    }

	    if (replyBuffer != null) {
	        Arrays.fill(replyBuffer, (byte) 0);
	    }

	    fuHanDevice = false;
	    flagB = false;
	    flagC = true;
	    flagD = 0;
	    flagE = false;
	    flagF = false;
	    flagG = false;
	    flagH = false;
	    flagI = false;
	    flagJ = false;
	    flagK = false;
	    flagL = false;
	    flagM = false;
	    flagN = true;
	    m_iWritePos = 0;
	    m_iReadPos = 0;
	    m_bRunning = false;
	    decoderState = null;
	    pendingLock.lock();

	    if (pendingMessages != null) {
	        pendingMessages.clear();
	    }

	    pendingLock.unlock();
	}

	public long getRenderTime()
	{
		return renderTime;
	}

	public void notifyPlayerMessage(String text)
	{
		PlayerListener playerListener;
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while(iterator.hasNext())
		{
			playerListener = iterator.next();
			if(playerListener != null)
			{
				playerListener.onMessage(text);
			}
		}
	}

	public void setStatusListener(DeviceStatusListener statusListener)
	{
		this.statusListener = statusListener;
	}

	public void addStreamListener(DeviceStatusListener videoSourceEventListener)
	{
		if (videoSourceEventListener != null
				&& !streamListeners.contains(videoSourceEventListener)) {
			streamListeners.add(videoSourceEventListener);
		}
	}

	public void notifyPlayerText(String text)
	{
		PlayerListener playerListener;
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while(iterator.hasNext())
		{
			playerListener = iterator.next();
			if(playerListener != null)
			{
				playerListener.onInfoText(text);
			}
		}
	}

	public void setFlagH(boolean flagH)
	{
		this.flagH = flagH;
	}

	public boolean isAudioPlaying()
	{
		return flagR;
	}

	/**
	 * Returns 0 with no decoder, 1 while it runs, 2 when stopped with pending work, 3 when stopped
	 * with nothing pending but checkPending set, and 0 otherwise.
	 */
	public int getCheckState()
	{
		int checkState = 0;

		if (decoderState == null)
		{
			checkState = 0;
		}
		else if (!decoderState.stopped)
		{
			checkState = 1;
		}
		else if (decoderState.pending.size() > 0)
		{
			checkState = 2;
		}
		else if (checkPending)
		{
			checkState = 3;
		}

		return checkState;
	}

	/**
	 * recvCounter counts every call, even an empty or rejected one. For the current session the
	 * bytes are not copied here: only m_iWritePos moves by dataLength, and then complete packets
	 * are drained. Other sessions get their data appended to their own buffers here.
	 */
	public void onSessionData(StreamSession sourceSession, byte[] dataBuffer, int dataLength)
	{
	    recvCounter++;

	    if (dataLength <= 0 || sourceSession == null) {
	        return;
	    }

	    byte[] receiveBuffer = m_receiveBuffer;
	    if (receiveBuffer == null) {
	        return;
	    }

	    if (sourceSession == m_currentSession) {
	        int writePos = m_iWritePos + dataLength;
	        m_iWritePos = writePos;
	        int bufferSize = m_iBufferSize;

	        // Once writing reaches the end of the array, unread data is moved to the front.
	        // Example: size 51200, read 50000, write 51200 moves 1200 bytes to 0, leaving read 0
	        // and write 1200. When every byte is unread, the array is replaced by one 51200 bytes
	        // larger.
	        if (writePos >= bufferSize) {
	            int readPos = m_iReadPos;
	            int pending = writePos - readPos;
	            if (pending == bufferSize) {
	                // the buffer is full of unread data: grow it
	                byte[] tempBuffer = new byte[bufferSize];
	                System.arraycopy(receiveBuffer, readPos, tempBuffer, 0, bufferSize);
	                int oldSize = m_iBufferSize;
	                byte[] grownBuffer = m_receiveBuffer = new byte[oldSize + 51200];
	                System.arraycopy(tempBuffer, m_iReadPos, grownBuffer, 0, oldSize);
	                m_iBufferSize += 51200;
	            } else {
	                // move the unread data to the front
	                System.arraycopy(receiveBuffer, readPos, receiveBuffer, 0, pending);
	                m_iWritePos = 0;
	                m_iReadPos = 0;
	                m_iWritePos = 0 + pending;
	            }
	        }

	        // Each processPacket or processLegacyPacket call returns true while it consumed a
	        // packet and can be called again; this class's versions return false at once.
	        if (m_iServerType != 4) {
	            while (processPacket(sourceSession)) {
	            }
	        } else {
	            while (processLegacyPacket(sourceSession)) {
	            }
	        }
	    } else {
	        // Other sessions' buffers are capped at 100 bytes here. When the new data would not
	        // fit, the caller's thread polls every 1 ms until the reader has consumed enough.
	        // Example: 60 unread plus 50 new is 110, so it waits until at most 50 bytes remain
	        // unread.
	        if (sourceSession.getWritePos() + dataLength > 100) {
	            // wait until the session buffer has room for the new data
	            int writePos = sourceSession.getWritePos();
	            int readPos = sourceSession.getReadPos();
	            int tempPos;
	            while (true) {
	                tempPos = writePos - readPos;
	                if (tempPos + dataLength <= 100) {
	                    break;
	                }
	                try {
	                    Thread.sleep(1L);
	                } catch (InterruptedException e) {
	                    // An interrupt is only logged and the wait goes on.
	                    e.printStackTrace();
	                }
	                writePos = sourceSession.getWritePos();
	                readPos = sourceSession.getReadPos();
	            }

	            // The unread bytes are moved to the front of the session buffer, with positions
	            // reset to 0 and the unread count, before the new data is appended after them.
	            byte[] tempBuffer = new byte[tempPos];
	            System.arraycopy(sourceSession.getBuffer(), sourceSession.getReadPos(), tempBuffer, 0, tempPos);
	            System.arraycopy(tempBuffer, 0, sourceSession.getBuffer(), 0, tempPos);
	            sourceSession.setReadPos(0);
	            sourceSession.setWritePos(0);
	            sourceSession.setWritePos(sourceSession.getWritePos() + tempPos);
	            System.arraycopy(dataBuffer, 0, sourceSession.getBuffer(), sourceSession.getWritePos(), dataLength);
	            sourceSession.setWritePos(sourceSession.getWritePos() + dataLength);
	        } else {
	            System.arraycopy(dataBuffer, 0, sourceSession.getBuffer(), sourceSession.getWritePos(), dataLength);
	            sourceSession.setWritePos(sourceSession.getWritePos() + dataLength);
	        }

	        // Secondary sessions are always drained with processPacket, whatever the server type.
	        while (processPacket(sourceSession)) {
	        }
	    }
	}

	public void notifyPlayerUpdate()
	{
		PlayerListener playerListener;
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while(iterator.hasNext())
		{
			playerListener = iterator.next();
			if(playerListener != null)
			{
				playerListener.onUpdate();
			}
		}
	}

	public void setVideoBytes(long videoBytes)
	{
		this.videoBytes = videoBytes;
	}

	public boolean isFlagS()
	{
		return flagS;
	}

	public long getConnectTime()
	{
		return connectTime;
	}

	/**
	 * Without a current session this returns false and sends nothing.
	 */
	public boolean sendSessionString(String data)
	{
		boolean sendStr = false;
		if(m_currentSession != null)
		{
			sendStr = m_currentSession.sendString(data);
		}

		return sendStr;
	}

	public void setSinkListener(SinkListener sinkListener)
	{
		this.sinkListener = sinkListener;
	}

	public void addAudioListener(AudioListener audioListener)
	{
		if(audioListener != null
				&& !audioListeners.contains(audioListener))
		{
			audioListeners.add(audioListener);
		}
	}

	public int getChannelMask()
	{
		return channelMask;
	}

	/**
	 * Without a current session this returns false; m_sessionSendLock is not taken, so the session
	 * may be replaced while a send is running.
	 */
	public boolean sendSessionBytes(byte[] data, int length)
	{
		boolean sendBytes = false;
		if(m_currentSession != null)
		{
			sendBytes = m_currentSession.sendBytes(data, length);
		}

		return sendBytes;
	}

	/**
	 * The old count moves to lastReceivedFrames first, so the two values give the frames received
	 * between calls.
	 */
	public void setReceivedFrames(long receivedFrames)
	{
		saveReceivedFrames();
		this.receivedFrames = receivedFrames;
	}

	public void addXmlListener(XmlListener xmlListener)
	{
		if(xmlListener == null
			|| xmlListeners == null)
		{
			return;
		}

		if(!xmlListeners.contains(xmlListener))
		{
			xmlListeners.add(xmlListener);
		}
	}

	public long getDroppedFrames()
	{
		return droppedFrames;
	}

	public void onSocketConnect(int devType, String devVer)
	{
		AppLog.write("ServerBase", "Base onSocketConnect,szDevVer:" + devVer + ",dwDevType:" + devType);
	}

	public void notifyPlayerDeviceText(String text)
	{
		PlayerListener playerListener;
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while(iterator.hasNext())
		{
			playerListener = iterator.next();
			if(playerListener != null)
			{
				playerListener.onDeviceText(text);
			}
		}
	}

	public void setLastFrameTime(long lastFrameTime)
	{
		this.lastFrameTime = lastFrameTime;
	}

	public int getCommandRange()
	{
		return commandRange;
	}

	/**
	 * Returns the last day of d's month with d's time of day. Example: 15 Mar becomes 15 Apr, then
	 * 15 days back gives 31 Mar; 31 Jan is clamped to 28 Feb and 28 days back gives 31 Jan.
	 */
	public final Date endOfMonth(Date d)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(d);
	    calendar.add(Calendar.MONTH, 1);// 月份加一
	    calendar.add(Calendar.DATE, -calendar.get(Calendar.DATE));// 天数回到最后1天
	    return calendar.getTime();
	}

	public void notifyPlayerNotice(String text)
	{
		PlayerListener playerListener;
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while(iterator.hasNext())
		{
			playerListener = iterator.next();
			if(playerListener != null)
			{
				playerListener.onNoticeText(text);
			}
		}
	}

	public void setTransferListener(ServerEventListener transferListener)
	{
		this.transferListener = transferListener;
	}

	/**
	 * Returns 0 when the root's status (child element or attribute) is "success". Otherwise it
	 * returns the errorCode as an int, found the same two ways. It returns -1 when there is no
	 * code, the XML does not parse, or the code is not numeric. Example: <r status="fail"
	 * errorCode="5"/> gives 5.
	 */
	public int parseResponseCode(String xmlString)
	{
		SAXReader reader = new SAXReader();
		reader.setEncoding("UTF-8");
		try
		{
			// Turns off external entity loading; a parser that rejects these features still
			// parses, just without them.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception ignored)
		{
		}

		try
		{
			// Status and error code come as child elements or as attributes of the root.
			Element rootElement = reader.read(new StringReader(xmlString)).getRootElement();
			String status = rootElement.element("status") != null ? rootElement.elementText("status") : rootElement.attributeValue("status");
			if("success".equals(status))
			{
				return 0;
			}
			String errorCode = rootElement.element("errorCode") != null ? rootElement.elementText("errorCode") : rootElement.attributeValue("errorCode");
			if(errorCode != null)
			{
				return Integer.parseInt(errorCode);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Reads little-endian 16-bit samples; a value with the top bit set counts as 0xFFFF - val, so
	 * -1 counts as 0 and -32768 as 32767. Returns 20·log10 of the mean magnitude. Example: every
	 * sample 256 gives about 48.2, while all zeros give -Infinity.
	 */
	public final double computeDecibels(byte[] pcmAudioData, int bufferSize)
	{
	    double sum = 0.0;
	    double avg;
	    double db;
	    int val = 0;

	    for (int i = 0; i < bufferSize; i += 2) {
	        val = (pcmAudioData[i] & 0xFF) + ((pcmAudioData[i + 1] & 0xFF) << 8);
	        if (val >= 0x8000) val = 0xFFFF - val;
	        sum += Math.abs(val);
	    }

	    avg = sum / (bufferSize / 2);
	    db = Math.log10(avg) * 20.0;
	    return db;
	}

	/**
	 * Returns the first day of the month before date's month, keeping the time of day. Example: 15
	 * Mar becomes 15 Feb, then 14 days back gives 1 Feb; 31 Mar is clamped to 28 Feb and goes back
	 * to 1 Feb.
	 */
	public final Date startOfMonth(Date date)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.add(Calendar.MONTH, -1);// 月份减一
	    calendar.add(Calendar.DATE, 1 - calendar.get(Calendar.DATE));// 天数回到第一天
	    return calendar.getTime();
	}

	public void logDevice(String msg, int level)
	{
		DeviceManager.INSTANCE.reportDevice(msg, level);
	}

	public void notifyPlayerRefresh()
	{
		PlayerListener playerListener;
		Iterator<PlayerListener> iterator = playerListeners.iterator();
		while(iterator.hasNext())
		{
			playerListener = iterator.next();
			if(playerListener != null)
			{
				playerListener.onRefresh();
			}
		}
	}

	public void setServerType(int serverType)
	{
		m_iServerType = serverType;
	}

	/**
	 * Keys are signed shorts. 63488 is 65536 - 2048, so the first range runs from -2048 up to
	 * -2048 + commandRange; 63552 gives -1984 up to -1984 + commandRange. Example: commandRange 10
	 * accepts -2048 to -2039 as stream items. A key in neither range goes to the record-list case
	 * or the fixed command set.
	 */
	public final void parsePacket(short key, byte[] buffer, int messageLength, int count, boolean flag)
	{
	    if (key >= -2048 && key < (short) (commandRange + 63488)) {
	        // Stream records fill messageLength back to back; bytes left over after the last whole
	        // record are ignored.
	        int iFrameCount = messageLength / StreamItemRecord.size();

	        for (int i = 0; i < iFrameCount; i++) {
	            StreamItem streamItem = new StreamItem();

	            StreamItemRecord streamHeader = ByteParser.parseStreamItem(buffer, StreamItemRecord.size() * i);

	            // Stores the key's offset into its range, so stream-item command IDs run from 0 to
	            // commandRange - 1; channel groups below do the same with 1984.
	            streamItem.commandId = key + 2048;
	            streamItem.state = streamHeader.state;
	            streamItem.channel = streamHeader.channel;

	            try {
	                // Names are fixed-size byte fields, so trim removes padding; a name whose
	                // decoding fails stays unset.
	                streamItem.name = new String(streamHeader.nameBytes, "UTF-8").trim();
	            } catch (UnsupportedEncodingException e) {
	            }

	            streamItems.add(streamItem);
	        }

	    } else if (key >= -1984 && key < (short) (commandRange + 63552)) {
	        // Group records are counted by the entry's count rather than by length, and each
	        // group's video records are read at its own itemOffset within the same body.
	        for (int i = 0; i < count; i++) {
	            ChannelGroup channelGroup = new ChannelGroup();

	            ChannelRecord ch = ByteParser.parseChannelItem(buffer, ChannelRecord.size() * i);
	            channelGroup.commandId = key + 1984;
	            channelGroup.groupId = ch.groupId;
	            channelGroup.itemCount = ch.itemCount;

	            try {
	                channelGroup.name = new String(ch.nameBytes, "UTF-8").trim();
	            } catch (UnsupportedEncodingException e) {
	            }

	            for (int j = 0; j < ch.itemCount; j++) {
	                StreamItem video = new StreamItem();

	                VideoRecord vi = ByteParser.parseVideoItem(buffer, ch.itemOffset + VideoRecord.size() * j);
	                video.streamType = vi.streamType;
	                video.resolution = vi.resolution;
	                video.channel = vi.channel;

	                channelGroup.items.add(video);
	            }
	            channelGroups.add(channelGroup);
	        }

	    } else if (key == 3646) { // 录像列表
	        int recordCount = messageLength / RecordItem.size();
	        recordList = new ArrayList<RecordItem>();

	        // A record whose id was already seen is skipped, so the first copy wins; an
	        // IOException stops parsing but keeps the records read so far.
	        for (int i = 0; i < recordCount; i++) {
	            try {
	                RecordItem info = RecordItem.parse(buffer, RecordItem.size() * i);

	                // 过滤掉相同的录像
	                int x = 0;
	                for (int j = 0; j < recordList.size(); j++) {
	                    if(recordList.get(j).id == info.id) {
	                        x = 1;
	                    }
	                }

	                if(x == 0) {
	                    recordList.add(info);
	                }

	            } catch (IOException e) {
	                e.printStackTrace();
	                break;
	            }
	        }

	        searchingRecords = false;
	    } else if (isKnownCommand(key)) {
	        if (key == 3918) {
	            stateReceived = true;
	            // A first byte of 1 means enabled and any other value disabled.
	            stateEnabled = buffer[0] == 1;
	        }
	        // Only server type 7 passes known-command bodies on to onCommandData, always at offset
	        // 0.
	        if (m_iServerType == 7) {
	            onCommandData(key, buffer, 0, flag);
	        }
	    }
	}

	/**
	 * Takes 20·log10 of the summed magnitudes of every element of audioShorts divided by length;
	 * Math.abs on an int keeps -32768 as 32768.
	 */
	public final double computeShortDecibels(short[] audioShorts, int length)
	{
	    long sum = 0L;

	    // Use the entire buffer starting from index 0
	    for (short sample : audioShorts) {
	        sum += Math.abs(sample);
	    }

	    double db = Math.log10((double) sum / length) * 20.0;
	    return db;
	}

	public long getReceivedBytes()
	{
		return receivedBytes;
	}

	public void setConnectStartTime(long startTime)
	{
		connectStartTime = startTime;
	}

	/**
	 * Little-endian, low byte first. Example: 0x1234 becomes 0x34, 0x12; the output is 2 × length
	 * bytes.
	 */
	public byte[] shortsToBytes(short[] shortData, int length)
	{
	    byte[] byteData = new byte[length * 2];

	    for (int i = 0; i < length; i++)
	    {
	        byteData[2 * i] = (byte) (shortData[i] & 0xFF);
	        byteData[2 * i + 1] = (byte) ((shortData[i] >> 8) & 0xFF);
	    }

	    return byteData;
	}

	public long getAudioBytes()
	{
		return audioBytes;
	}

	public void notifyAudioListeners(boolean active, int volume)
	{
		AudioListener audioListener;
		Iterator<AudioListener> iterator = audioListeners.iterator();
		while(iterator.hasNext())
		{
			audioListener = iterator.next();
			if(audioListener != null)
			{
				audioListener.onAudioState(active, volume);
			}
		}
	}

	/**
	 * Keeps the high byte of every second sample and shifts it by 128 to unsigned 8-bit, so the
	 * output is half as many bytes as there are samples. Example: 0 gives 128, -1 gives 127 and
	 * 0x1234 gives 0x92.
	 */
	public byte[] shortsToBytes8(short[] shortData, int length)
	{
	    byte[] byteData = new byte[length/2];

	    for (int i = 0; i < length; i+=2)
	    {
	        byteData[i/2] = (byte) ((shortData[i] >> 8) + 128);
	    }

	    return byteData;
	}

	/**
	 * Record audio is encoded only during a talk or recording. Played audio is metered (reported
	 * with true) and encoded only when AEC is on or capture is off. With AEC off and capture on,
	 * played audio is neither metered nor encoded. encoderLock keeps encoding from overlapping
	 * stopEncoder.
	 */
	public void feedAudioData(byte[] audioData, int size, boolean isRecord)
	{
	    encoderLock.lock();

	    if (isRecord) {
	        if (recordEncoder != null && (m_bTalking || m_bRecording)) {
	            recordEncoder.encode(audioData, size);
	        }
	    } else if (m_bAecEnabled || !captureEnabled) {
	        double db = computeDecibels(audioData, size);
	        if (levelListener != null) {
	            levelListener.onLevel(db, true);
	        }

	        if (playEncoder != null && (m_bTalking || m_bRecording)) {
	            playEncoder.encode(audioData, size);
	        }
	    }

	    encoderLock.unlock();
	}

	public void setLevelListener(DeviceStatusListener levelListener)
	{
		this.levelListener = levelListener;
	}

	public boolean isPlaybackMode()
	{
		return playbackMode;
	}

	public final Date nextDay(Date date)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.add(Calendar.DATE,1);
	    return calendar.getTime();
	}

	/**
	 * Also copies the frame count into lastReceivedFrames before storing the start time.
	 */
	public void setStreamStartTime(long streamStartTime)
	{
		saveReceivedFrames();
		this.streamStartTime = streamStartTime;
	}

	public long getVideoByteCount()
	{
		return videoBytes;
	}

	/**
	 * Decodes with TextEncoding.DEFAULT and logs the text. Each static listener gets the string
	 * first and then the same raw bytes, so listeners of every instance hear every reply; a null
	 * array is dropped before any listener is called.
	 */
	public void dispatchXmlData(int msgType, byte[] data)
	{
		if(data == null)
		{
			return;
		}

		String xmlStr = new String(data, TextEncoding.DEFAULT);
		Log.i("ServerBase-->", "sendXmlDataMsg:" + xmlStr);

		if(xmlListeners == null)
		{
			return;
		}

		for(XmlListener xl : xmlListeners) {
		    xl.onXmlString(msgType, xmlStr);
		    xl.onXmlData(msgType, data);
		}
	}

	/**
	 * Each call starts a new thread running captureAudioLoop, which runs until stopAudioCapture
	 * clears recordActive.
	 */
	public void startAudioCapture()
	{
	    Thread audioThread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	            captureAudioLoop();
	        }
	    }, "Audio Capture Thread");

	    audioThread.start();
	}

	public void setFlagB(boolean flagB)
	{
		this.flagB = flagB;
	}

	/**
	 * Returns at once when there is no recorder or startRecording throws; the finally block frees
	 * the lock in both cases.
	 */
	public void captureAudioLoop()
	{
		try
		{
			audioRecordLock.lock();
			if(audioRecord == null)
			{
				return;
			}
			audioRecord.startRecording();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			audioRecordLock.unlock();
		}

	    recordActive = true;

	    recordBuffer = new byte[5000];

	    // Sized by the platform minimum, while each read asks for 320 samples, which is 640 bytes
	    // of 16-bit audio.
	    short[] short_data = new short[minRecordBufferSize];
	    byte[] null_data = new byte[640];
	    while (recordActive)
	    {
	    	// Types 7 and 10 skip this branch and read raw bytes below; every other type reads
	    	// 16-bit samples here.
	    	if(m_iServerType != 7 && m_iServerType != 10)
	    	{
	    		int readNum = 0;
	    		audioRecordLock.lock();
		        if (audioRecord != null) {
		            readNum = audioRecord.read(short_data, 0, 320);
		        }
		        audioRecordLock.unlock();

		        // A negative read is a platform error code; the pass is skipped and retried
		        // without sleeping.
		        if (readNum < 0) {
		            continue;
		        }

		        // Example: 320 samples are sent as 640 bytes, or as 160 bytes for type 5, which
		        // sends 8-bit data.
		        if (captureEnabled) {
		        	double db = 0;

		        	if (readNum > 0) {
		        		db = computeShortDecibels(short_data, readNum);
		        	}

		        	if (levelListener != null) {
		        		levelListener.onLevel(db, false);
		        	}

		        	byte[] packet_data;
		        	if (m_iServerType == 5) {
		        		packet_data = shortsToBytes8(short_data, readNum);
		        	} else {
		        		packet_data = shortsToBytes(short_data, readNum);
		        	}
		        	sendAudioPacket(packet_data, packet_data.length, audioRecordMode, audioCodecType);
		        	continue;
		        }

		        // The read above still happens on each pass, so the 640 zero bytes sent in place
		        // of the voice keep the recorder's pace.
		        if (m_iServerType == 11) {
		        	sendAudioPacket(null_data, 640, audioRecordMode, audioCodecType);
		        	continue;
		        }

		        // Other types send nothing while capture is off and poll every 10 ms.
		        SystemClock.sleep(10L);
		        continue;
	    	}

	    	int readNum = 0;
	    	audioRecordLock.lock();
	        if(audioRecord != null) {
	            // Types 7 and 10 send the bytes as read, up to 640 per pass, after metering them.
	            readNum = audioRecord.read(recordBuffer, 0, 640);
	        }
	        audioRecordLock.unlock();

	        if (readNum < 0) {
	            continue;
	        }

	        if (captureEnabled) {
	        	double db = computeDecibels(recordBuffer, readNum);

	        	if (levelListener != null) {
	        		levelListener.onLevel(db, false);
	        	}
	        	sendAudioPacket(recordBuffer, readNum, audioRecordMode, audioCodecType);
	        	continue;
	        }

	        if (m_iServerType == 10) {
	        	sendAudioPacket(null_data, 640, audioRecordMode, audioCodecType);
	        	continue;
	        }

	        SystemClock.sleep(10L);
	    }

	    // The recorder is released and nulled here rather than in stopAudioCapture, so the release
	    // happens on the capture thread after its last read.
	    audioRecordLock.lock();

	    if (audioRecord != null) {
	        try
	        {
	        	audioRecord.release();
	        }
	        catch(IllegalStateException e){}

	        audioRecord = null;
	    }

	    audioRecordLock.unlock();
	}

	/**
	 * Checks every 30 seconds, starting after 30. If no data arrived since the last check, a type
	 * 7 device with a connected session is left alone and any other type calls checkSession(false,
	 * -1). Any data resets the count. Example: five deliveries give 5, reset to 0; a silent period
	 * then triggers checkSession.
	 */
	public void startConnectCheckTimer()
	{
		connectCheckTimer = new Timer("createCheckConnectTimer");
		connectCheckTask = new TimerTask()
		{
			@Override
			public void run()
			{
				ServerBase server = ServerBase.this;
				if (server.recvCounter == 0)
				{
					if (ServerBase.serverTypeOf(server) == 7)
					{
						StreamSession session = ServerBase.this.m_currentSession;
						if (session != null && session.isConnected())
						{
							ServerBase.this.recvCounter = 0;
						}
					}
					else
					{
						ServerBase.this.checkSession(false, -1);
					}
				}
				else
				{
					server.recvCounter = 0;
				}
			}
		};

		connectCheckTimer.schedule(connectCheckTask, 30000L, 30000L);
	}

	public void setFlagP(boolean flagP)
	{
		this.flagP = flagP;
	}

	public boolean isFalseInt(int value)
	{
		return false;
	}

	public void onVideoStop()
	{
	}

	public void onSearchResult(ServerMessage.SearchData.SearchResult result, int index, RequestMessage.Callback callback)
	{
	}

	public void requestPasswordLevel(WeakReference<TextCallback> reference)
	{
	}

	public boolean isSearchDone()
	{
		return false;
	}

	public boolean isSupportedCommand(int value)
	{
		return false;
	}

	public void onRecordStop()
	{
	}

	public void onSessionClose()
	{
	}

	public boolean isValidCommand(int value)
	{
		return false;
	}

	public void onSessionOpen()
	{
	}

	public boolean requestLogin(int type, String user, String password, boolean remember, int channel)
	{
		return false;
	}

	public StreamInfo getStreamInfo(int index)
	{
		return null;
	}

	public void onSearchStart()
	{
	}

	public boolean isDeviceOnline()
	{
		return false;
	}

	public boolean isUnsupportedCommand(int value)
	{
		return false;
	}

	public void onSwitchChannel(int value1, int value2, int value3)
	{
	}

	public void onChannelRemoved(int channel)
	{
	}

	public boolean isConnecting()
	{
		return false;
	}

	public boolean isAllowed(int value)
	{
		return true;
	}

	public void onDeviceMessage(int type, String text1, String text2)
	{
	}

	public void onLoginDone()
	{
	}

	public boolean isRecordingPaused()
	{
		return false;
	}

	public boolean isTrueInt(int value)
	{
		return true;
	}

	public void onChannelsChanged(ArrayList<Integer> channels, boolean flag)
	{
	}

	public boolean isAccessible(int value1, int value2)
	{
		return false;
	}

	public ReqLiveStreamStatInfo getLiveStreamStat()
	{
		return null;
	}

	public boolean isStreaming()
	{
		return false;
	}

	public boolean isSupportedMode(int value)
	{
		return false;
	}

	public void onAlarmEvent(int value1, int value2, int value3)
	{
	}

	public void onDisconnect()
	{
	}

	public void onSnapshotReady(int channel, boolean flag1, boolean flag2, boolean flag3)
	{
	}

	public boolean isLoggedInAll()
	{
		return false;
	}

	public void onFileEvent(String text1, String text2, String text3, Object data)
	{
	}

	public boolean getDeviceEvent(int type, ServerMessage.EventData.Item item)
	{
		return false;
	}

	public void onDeviceChannel(Channel channel, int value1, int value2)
	{
	}

	public void onTimeSet(long time, boolean flag1, boolean flag2, boolean flag3)
	{
	}

	public boolean isVideoReady()
	{
		return false;
	}

	public boolean isEnabledType(int value)
	{
		return false;
	}

	public void onSearchEnd()
	{
	}

	public boolean handleTalk(int type, TalkMessage message)
	{
		return false;
	}

	public void onStreamParams(int value1, int value2, int value3)
	{
	}

	public void onChannelList(List<Integer> channels, boolean flag1, boolean flag2, boolean flag3)
	{
	}

	public boolean isAudioReady()
	{
		return false;
	}

	public boolean isValidType(int value)
	{
		return false;
	}

	public void onChannelName(String name, Channel channel)
	{
	}

	public void onStatusChange(boolean flag, int value)
	{
	}

	public boolean handleDeviceAlarm(Channel channel, boolean flag1, int value1, int value2, int value3, int value4, boolean flag2)
	{
		return false;
	}

	public boolean isPtzEnabled()
	{
		return false;
	}

	public boolean isChannelAllowed(int value)
	{
		return false;
	}

	public void onPlayback(long time, byte[] data)
	{
	}

	public void onPreviewChange(boolean flag)
	{
	}

	public void onReconnect()
	{
	}

	public boolean isSupportedChannel(int value)
	{
		return false;
	}

	public void onStreamEnded()
	{
	}

	public void setDefenseConfig(DefenseConfig config)
	{
	}

	/** Asks the device for its arming settings; the answers to this and to setDefenseConfig go to callback. */
	public void requestDefenseConfig(DefenseConfig.Callback callback)
	{
	}

	public void onPlaybackProgress(int value1, int value2, int value3)
	{
	}

	public void onAudioState(int channel, boolean flag)
	{
	}

	public void onLoginWithCallback(String text1, String text2, String text3, int value1, int value2, RequestMessage.Callback callback)
	{
	}

	public void onClosed()
	{
	}

	public void modifyUserPassword(String text1, String text2, WeakReference<MessageCallback> reference)
	{
	}

	public String getLoginUrl(String text)
	{
		return "";
	}

	public void onDeviceInfo(String text1, String text2, String text3)
	{
	}

	public void onChannelMute(int channel, boolean flag)
	{
	}

	public void onLoginRequest(String text1, String text2, String text3, RequestMessage.Callback callback)
	{
	}

	public void onChannelBind(int channel)
	{
	}

	public void onCloudEvent(DefenseConfig.Item item, int value)
	{
	}

	public void onDeviceUpgrade(String text1, String text2, RequestMessage.Callback callback)
	{
	}

	public void onRefresh()
	{
	}

	public void onLoginResult2(String text1, String text2, String text3, String text4, RequestMessage.Callback callback)
	{
	}

	public void onDeviceStatus(int value1, int value2, int value3, int value4)
	{
	}

	public boolean isSyncing()
	{
		return false;
	}

	public boolean isReady(int value)
	{
		return false;
	}

	public void onAccountChannels(List<AccountChannelBean> channels, boolean flag)
	{
	}

	public void onAccountRequest(ServerMessage.SearchData.SearchResult result, int index, boolean flag, RequestMessage.Callback callback)
	{
	}

	public void onRecordStatus(int type, String text1, String text2)
	{
	}

	public boolean isOnline()
	{
		return false;
	}

	public boolean checkAuthority(String text1, String text2, List<ComboItem> items, String text3)
	{
		return false;
	}

	public void onStreamInfo(StreamInfo streamInfo)
	{
	}

	public void onFileList(byte[] data, int length)
	{
	}

	public void onPlayerLogin(String text1, String text2, WeakReference<StatusCallback> reference)
	{
	}

	public List<ServerMessage.ListData.Item> getPlaybackList()
	{
		return null;
	}

	public void onVolume(int volume)
	{
	}

	public boolean isRecordSupported(int value)
	{
		return false;
	}

	public void onLoginStatus(boolean flag, int value)
	{
	}

	public void onSyncStart()
	{
	}

	public void onSyncEnd()
	{
	}

	public void onSettingChange(String text, boolean flag)
	{
	}

	public ArrayList<ServerMessage.ListData.Item> getSearchResults()
	{
		return null;
	}

	public void onStartup()
	{
	}

	public void onShutdown()
	{
	}

	public boolean isBusy()
	{
		return false;
	}

	public void onRecordChange(String text, int value)
	{
	}

	public ArrayList<ServerMessage.ListData.Item> getRecordList()
	{
		return null;
	}

	public void onCloudList(ArrayList<String> names, String text, int value1, int value2)
	{
	}

	public boolean isDone()
	{
		return false;
	}

	public void onCloseSession()
	{
	}

	public ArrayList<ServerMessage.ListData.Item> getSnapList()
	{
		return null;
	}

	public void onDownload(String text1, String text2, byte[] data, int value1, int value2, int value3, int value4, int value5, int value6,
			ArrayList<String> names, String text3)
	{
	}

	public void onSearchResult2(ServerMessage.SearchData.SearchResult result, RequestMessage.Callback callback)
	{
	}

	public String getVersionText()
	{
		return "";
	}

	public void onBusy()
	{
	}

	public ArrayList<ServerMessage.ListData.Item> getEventList()
	{
		return null;
	}

	public void onAccount(String text1, String text2, int value, ArrayList<ComboItem> items1, ArrayList<ComboItem> items2,
			ArrayList<ComboItem> items3, String text3)
	{
	}

	public void onPlayerStatus(ServerMessage.SearchData.SearchResult result, int index, RequestMessage.Callback callback)
	{
	}

	public void onBootDone()
	{
	}

	public List<CameraItem> getTalkList()
	{
		return null;
	}

	public boolean isTalkReady()
	{
		return false;
	}

	public void onVideoParams(int value1, int value2, int value3, int value4, int value5, int value6)
	{
	}

	public ArrayList<TalkItem> getTalkItems()
	{
		return null;
	}

	public void onTalkMode(boolean flag)
	{
	}

	public void onTalkData(int value1, int value2, byte[] data)
	{
	}

	public void onTalkEnd(boolean flag)
	{
	}

	public ArrayList<DecodeItem> getDecodeItems()
	{
		return null;
	}

	public String getZoomInfo(String text)
	{
		return "";
	}

	public void onZoomChange(String text1, String text2)
	{
	}

	public void onZoomData(byte[] data)
	{
	}

	public boolean isNotDone(int value)
	{
		return false;
	}

	public int getDeviceType(Channel channel)
	{
		return -1;
	}

	public void onResetState()
	{
	}

	public void onSnapshotRequest(SearchYituSnapImageReq request)
	{
	}

	public void onFaceEvent(String text1, String text2, String text3, RequestMessage.Callback callback)
	{
	}

	public boolean isAllowedChannel(int value)
	{
		return true;
	}

	public boolean isPlayingNow()
	{
		return false;
	}

	public void onFrameSize(int width, int height)
	{
	}

	public void onPlateEvent(String text1, String text2, String text3, RequestMessage.Callback callback)
	{
	}

	public void addStatusListener(WeakReference<StatusCallback> reference)
	{
	}

	public boolean isFullyOpen()
	{
		return true;
	}

	public void onFocus(int value, boolean flag1, boolean flag2)
	{
	}

	public List<ServerMessage.ListData.Item> getRecordItems()
	{
		return null;
	}

	public boolean isFalse2Value()
	{
		return false;
	}

	/**
	 * The fixed set of keys outside the stream and group ranges that parsePacket accepts; 3918
	 * additionally sets stateReceived and stateEnabled there.
	 */
	public final boolean isKnownCommand(int key)
	{
		return key == 3623 || key == 3624 || key == 3625 || key == 3626 || key == 3657 || key == 3658 || key == 3660
				|| key == 3664 || key == 3662 || key == 3684 || key == 3683 || key == 3699 || key == 3647 || key == 3648
				|| key == 3692 || key == 3675 || key == 3687 || key == 3693 || key == 3694 || key == 3689 || key == 3688
				|| key == 3678 || key == 3680 || key == 3690 || key == 3691 || key == 2818 || key == 3649 || key == 3651
				|| key == 3652 || key == 3653 || key == 3654 || key == 593 || key == 594 || key == 595 || key == 596
				|| key == 3698 || key == 3655 || key == 599 || key == 3656 || key == 3661 || key == 3663 || key == 3665
				|| key == 600 || key == 601 || key == 603 || key == 602 || key == 3905 || key == 3904 || key == 3924
				|| key == 597 || key == 598 || key == 3914 || key == 605 || key == 3908 || key == 3915 || key == 3916
				|| key == 3909 || key == 3910 || key == 3920 || key == 3679 || key == 3893 || key == 3894 || key == 3912
				|| key == 3913 || key == 3918;
	}

	public boolean isTrueIntCheck(int value)
	{
		return true;
	}

	public boolean isValidEntry()
	{
		return false;
	}

	public List<CameraItem> getCmList()
	{
		return null;
	}

	public boolean isFlagFalse()
	{
		return false;
	}

	public void onFormatChange(boolean flag)
	{
	}

	/**
	 * Hook run by release after the sessions are closed and before the buffers are dropped.
	 */
	public void clearState()
	{
	}

	public boolean isCompatible(int value)
	{
		return false;
	}

	public void onMuteChange(boolean flag)
	{
	}

	public void onDeviceState(ServerMessage.SearchData.SearchResult result, RequestMessage.Callback callback)
	{
	}

	public void onLoginRequest2(String text1, long value, String text2, String text3, WeakReference<StatusCallback> reference)
	{
	}

	public boolean isNotSupported(int value)
	{
		return false;
	}

	public int getCount()
	{
		return 0;
	}

	public boolean isAbleToConnect(int value)
	{
		return false;
	}

	public void onToast(String text)
	{
	}

	public boolean isRunningNow()
	{
		return false;
	}

	public boolean sendFileData(int type, String name, long offset, long length, byte[] data)
	{
		return false;
	}

	public void onPing()
	{
	}

	public void onFullEvent(String text1, String text2, String text3, String text4, String text5, String text6, String text7, String text8, String text9,
			int value1, String text10, String text11, String text12, String text13, byte[] data, int value2, int value3, String text14)
	{
	}

	public int getMaxCount(int value)
	{
		return 0;
	}

	public List<ServerMessage.ListData.Item> getUserList()
	{
		return null;
	}

	public void onAccountEvent(String text1, String text2)
	{
	}

	public void onEnable(boolean flag)
	{
	}

	public void onLogText(String text)
	{
	}

	public void onMessageRecv(int type, CloudMessage.Callback callback)
	{
	}

	public void onFileAdded(String text1, String text2, String text3, String text4, String text5)
	{
	}

	/**
	 * Drained in a loop by onSessionData for server type 4: returning true asks to be called
	 * again, while false, as here, ends the loop.
	 */
	public boolean processLegacyPacket(StreamSession session)
	{
		return false;
	}

	public List<CameraItem> getDecoderList()
	{
		return null;
	}

	public boolean isFalse()
	{
		return false;
	}

	/**
	 * Drained in a loop by onSessionData for every other server type and for all secondary
	 * sessions; false, as here, consumes nothing and ends the loop.
	 */
	public boolean processPacket(StreamSession session)
	{
		return false;
	}

	public ArrayList<String> getNames2()
	{
		return null;
	}

	public String getNameText()
	{
		return "";
	}

	public List<ServerMessage.ListData.Item> getStatusList()
	{
		return null;
	}

	public boolean isValidIndex(int value1, int value2)
	{
		return false;
	}

	/**
	 * Called by the connect-check task when a period passed without data on a non-type-7 device;
	 * it does nothing in this class.
	 */
	public void checkSession(boolean flag, int value)
	{
	}

	public Channel getChannel(int index)
	{
		return null;
	}

	public int getChannelIndex(Channel channel)
	{
		return 0;
	}

	public void onCounter(int value)
	{
	}

	public void onDeviceCode(int value1, boolean flag, int value2, int value3)
	{
	}

	public String getChannelName(Channel channel)
	{
		return "";
	}

	/**
	 * Receives the bodies of known commands from parsePacket for type 7 devices; last is true for
	 * the final entry of the reply.
	 */
	public void onCommandData(int command, byte[] data, int offset, boolean last)
	{
	}

	public void onCheck(int value)
	{
	}

	public void sendRequest(String text1, String text2, String text3, WeakReference<ErrorCallback> reference)
	{
	}

	public boolean isChannelVisible(int value)
	{
		return true;
	}

	public void onNotice(String text)
	{
	}

	public void onStreamChanged()
	{
	}

	public void onTalkStatus(int value1, int value2, int value3, int value4)
	{
	}

	public ArrayList<EquipmentHoliday> getItems()
	{
		return null;
	}

	public void onPauseState()
	{
	}

	public void onResume()
	{
	}

	public void requestAccountPasswordLevel(WeakReference<TextCallback> reference)
	{
	}

	public void onUpdate(boolean flag1, boolean flag2, int value)
	{
	}

	public void onConfigChange(boolean flag)
	{
	}

	public boolean onFlagChange(int value, String text)
	{
		return false;
	}

	public void onValueChange(int value1, int value2)
	{
	}

	public void onDeviceAudio(int value)
	{
	}

	public void onStreamClosed(int value)
	{
	}

	/**
	 * captureAudioLoop calls this with each chunk to send, the voice or 640 zero bytes; nothing is
	 * sent in this class.
	 */
	public void sendAudioPacket(byte[] audioBytes, int length, boolean isRecord, int codecType)
	{
	}

	public boolean isAlarmSupported(int value)
	{
		return false;
	}

	public void onPlayError(String text1, String text2)
	{
	}

	public void onSpeedChange(int value)
	{
	}

	public boolean hasChannelName(String name)
	{
		return false;
	}

	public void onAlarmClear(int value)
	{
	}

	/**
	 * Called on the timer thread every 6 seconds once startMessageTimer has run.
	 */
	public void onMessageTimer()
	{
	}

	public void setCheckUpgradeListener(UpgradeCheckCallback callback)
	{
	}

	public boolean isTalkSupported(int value)
	{
		return false;
	}

	public void onLayoutIndex(int value)
	{
	}

	public void onPageChange(int value)
	{
	}

	public void onRecordTick()
	{
	}

	public boolean isPlaybackSupported(int value)
	{
		return false;
	}

	public void onChannelSelect(int value)
	{
	}

	public void onSettingsSaved()
	{
	}

	public void onTimeout()
	{
	}

	public boolean isPtzSupported(int value)
	{
		return false;
	}

	public void onChannelOpen(int value)
	{
	}

	public void onUpdateNext()
	{
	}

	public void onChannelClose(int value)
	{
	}

	public void onLayoutChange()
	{
	}

	public boolean isPerimeterSupported(int channel)
	{
		return false;
	}

	public void requestCloudUpgradeInfo()
	{
	}

	public void searchSnapVehicleByKey(ServerMessage.SearchData.SearchResult result, int pos, ServerCommon.ResponseCallback callback)
	{
	}

	public boolean isAudioAlarmSupported(int channel)
	{
		return false;
	}

	public void applyColorOp(int channel, int value, int op)
	{
	}

	public void requestImageConfig(int channel)
	{
	}

	public void requestPowerConfig()
	{
	}

	public void requestConfigItems(ArrayList<Integer> items, boolean primary)
	{
	}

	// The device information screen's requests; a device type that has them overrides these.

	/** The notify callback while notifyEnabled, else null. */
	public NotifyCallback enabledNotifyCallback()
	{
		return notifyEnabled ? notifyCallback : null;
	}

	public boolean supportSdCard()
	{
		return false;
	}

	public boolean supportPowerMode()
	{
		return false;
	}

	public boolean supportChime()
	{
		return false;
	}

	/** wiredChime, wirelessChime or wiredAndwireless; "" without a chime. */
	public String getChimeType()
	{
		return "";
	}

	public boolean supportLeaveWord()
	{
		return false;
	}

	public boolean supportCloudEncrypt()
	{
		return false;
	}

	/** 0 none, 1 a debug mode switch, 2 a diagnosis mode page. */
	public int getDebugModeType()
	{
		return 0;
	}

	/** Replied to onXmlResponse(12290, xml). */
	public void queryDebugMode()
	{
	}

	/** Replied to onXmlResponse(12291, xml); hours is how long the mode lasts (0: the device's own period). */
	public void setDebugMode(boolean on, int hours)
	{
	}

	/** Replied to onConfigData(8226, xml). */
	public void queryP2pAccess()
	{
	}

	/** Replied to onConfigData(8227, xml). */
	public void setP2pAccess(boolean on)
	{
	}

	/** The device's name, model, versions and network. */
	public void queryBasicConfig()
	{
	}

	/** The device's disks and channels. */
	public void queryRuntimeStatus()
	{
	}

	/** The protocol version ("1_4_5") the device reported, else the version given. */
	public String getProtocolVersion(String version)
	{
		return version;
	}

	public boolean hasVersionInfo()
	{
		return false;
	}

	/** Devices of this type offer the reset password from protocol 1_4_0 on (else 1_4_5). */
	public boolean usesLowerVersionThreshold()
	{
		return false;
	}

	public void setSuperUserPassword(String reqTime, String credential, String password, WeakReference<ErrorCallback> reference)
	{
	}

	/** The record type of a channel (0 none, 1 manual, 2 schedule, 4 motion, 8 sensor). */
	public int getRecordType(Channel channel)
	{
		return 0;
	}

	public boolean supportCloudUpgrade()
	{
		return false;
	}

	public boolean supportH5Upgrade()
	{
		return false;
	}

	public CloudUpgradeInfo getUpgradeInfo()
	{
		return null;
	}

	/**
	 * Zero when there is no upgrade information.
	 */
	public int getNewVersionCount()
	{
		CloudUpgradeInfo info = getUpgradeInfo();
		return info == null ? 0 : info.newVersionCount;
	}

	public void checkUpgradeSupport()
	{
	}

	public void checkCloudUpgradeConfig()
	{
	}

	public void startUpgrade()
	{
	}

	public void startUpgradeQuery()
	{
	}

	public boolean deleteCustomAudioAlarm(int channel, int id)
	{
		return false;
	}

	public boolean isTalkSupported()
	{
		return false;
	}

	public boolean isFaceSupported(int channel)
	{
		return false;
	}

	public void requestSdCardStatus()
	{
	}

	public void updateChannelMask(int channel, boolean on, boolean off, boolean anyStreamEnabled)
	{
	}

	public boolean isLiveAudioSupported()
	{
		return false;
	}

	public boolean setCustomAudioAlarm(int channel, ServerMessage.AudioAlarmList.Item item)
	{
		return false;
	}

	public void onPlaybackFrame(Channel channel, int type, int data)
	{
	}

	public void updateChannelMaskBits(long mask, boolean on, boolean off, boolean anyStreamEnabled)
	{
	}

	public boolean isSmartEventsSupported()
	{
		return false;
	}

	public boolean isThermalSupported(int channel)
	{
		return false;
	}

	public void onFrameTick(int type, int data, int slot)
	{
	}

	public boolean isFaceMatchSupported(int channel)
	{
		return false;
	}

	public boolean supportsDeviceAudio(Channel channel, boolean isBackup, int param, int startTime, int endTime, int slot, boolean replay)
	{
		return false;
	}

	public boolean isAudioInSupported()
	{
		return false;
	}

	public boolean isSmartSupported(int channel)
	{
		return false;
	}

	public void sendTransparentData(long channel, byte[] data)
	{
	}

	public boolean hasImageConfig(int channel)
	{
		return false;
	}

	public void requestRecordInfo(int channel, int startTime, int endTime)
	{
	}

	public void setAudioAlarmOutConfig(int channel, boolean onOff)
	{
	}

	public void sendCredentials(String replyKey, String cgiName, String body)
	{
	}

	public void setWhiteLightAlarmOutConfig(int channel, boolean onOff)
	{
	}

	public void requestPresetLists(int channel)
	{
	}

	public void setImageConfig(DeviceInfo deviceInfo, int channel)
	{
	}

	public void unsubscribeSmart()
	{
	}

	public void setAlarmLinkage(int type, int value, int channel, int alarmOutParam)
	{
	}

	public boolean sendAudioAlarmQuery(int channel)
	{
		return false;
	}

	public void searchSnapFaceByKey(ServerMessage.SearchData.SearchResult element, int srcType, boolean isSearchPerson, ServerCommon.ResponseCallback callback)
	{
	}

	public void setImageConfigText(int channel, String tag, String value)
	{
	}

	public boolean searchByPlate(String startTime, String endTime, List<ComboItem> list, String plate)
	{
		return false;
	}

	public void sendDataPacket(byte[] buf, int len)
	{
	}

	public void unlockByAdmin(int channel)
	{
	}

	public boolean isPirSupported(int channel)
	{
		return false;
	}

	public void sendPresetCommand(boolean start, int index)
	{
	}

	public void requestTripwireConfig()
	{
	}

	public void formatSdCard()
	{
	}

	public void searchFaceByTime(String startTime, String endTime, byte[] weektime, int minAge, int maxAge, int sex, int minTemperature, int maxTemperature, int wearMask, ArrayList<String> mList, String location)
	{
	}

	public void sendAddFaceSentinel(int command, int channel, boolean start, int startTime, int endTime, int slot, boolean flag, int position, boolean isAsc, boolean isBackUp)
	{
	}

	public void setMotionConfig(boolean onOff)
	{
	}

	public void sendLogin()
	{
	}

	public void searchFaceByKey(String faceId, String channelId, String snapTime, ServerCommon.ResponseCallback callback)
	{
	}

	public void sendControlCommand(int param, int value)
	{
	}

	public void searchVehicleByKey(String vehicleId, String channelId, String snapTime, ServerCommon.ResponseCallback callback)
	{
	}

	public void switchLiveStream(int channel, boolean on, boolean mainStream)
	{
	}

	public void setPerimeterConfig(boolean onOff)
	{
	}

	public void stopQueueTimers()
	{
	}

	public void setPirConfig(boolean onOff)
	{
	}

	public int currentAudioAlarmCode()
	{
		return 0;
	}

	public void setPowerConfig(String powerMode)
	{
	}

	public boolean isOpenDoorSupported()
	{
		return false;
	}

	/** Opens the door lock of a doorbell's channel. */
	public void answerDoorBell(int channel)
	{
	}

	public boolean addCustomAudioAlarm(int channel, String audioName, long fileSize, long lengthBase64, byte[] bytesBase64)
	{
		return false;
	}

	public void addTargetFace(String name, String sex, String birthday, String nation, String certificateType, String identifyNumber, String telephone, String address, String listType, int groupId, String email, String remark, String job, String department, byte[] imageData, int width, int height, String imagePath)
	{
	}

	public int smartStatusCode(int channel)
	{
		return 0;
	}

	public boolean isRecordDateSupported()
	{
		return false;
	}

	public boolean auditionCustomAudioAlarm(int channel, int audioId)
	{
		return false;
	}

	public void setFlashingLightOn(int channel)
	{
	}

	public void setPlaybackState(int rate, boolean on, int channel, int mode)
	{
	}

	public void runBrush(int channel)
	{
	}

	public void requestMotionConfig()
	{
	}

	public void setAlarmLinkageSwitch(int type, int linkageType, int channel, int alarmOutParam)
	{
	}

	public void requestFaceGroups()
	{
	}

	public void switchTalk(boolean on, boolean flag, int channel)
	{
	}

	public void setTripwireConfig(boolean onOff)
	{
	}

	public boolean isHolidayDate(int channel, String date)
	{
		return false;
	}

	public void setAudioAlarm(int channel)
	{
	}

	public void requestAudioAlarmOutConfig(int channel)
	{
	}

	public void sendTalkAudio(byte[] pcm, int length, boolean flag, int channel)
	{
	}

	/** The popup that hears the talk settings' replies (4170 read, 4187 changed). */
	public ServerCallback talkSettingsCallback;

	public void setServerCallback(ServerCallback callback)
	{
		talkSettingsCallback = callback;
	}

	public boolean isTalkEnabled(int channel)
	{
		return talkEnabled;
	}

	/** Whether the microphone's sound is sent during a talk (false: the device hears silence). */
	public void setPlayMute(boolean enable)
	{
		captureEnabled = enable;
	}

	/** What the device said it supports at login: a white light, a light (flashing) alarm. */
	public boolean supportsWhiteLight;
	public boolean supportsLightAlarm;

	public boolean isSupportWhiteLight(int channel)
	{
		return supportsWhiteLight;
	}

	public boolean isSupportLightAlarm(int channel)
	{
		return supportsLightAlarm;
	}

	/** Asks the device for its information again (what it supports) for channel. */
	public void refreshChannel(int channel)
	{
	}

	/** Moves a PTZ camera: direction up, down, left, right or stop, at speed 1 to 8. */
	public void ptzControl(int channel, String direction, int speed)
	{
	}

	/** Asks the device for its talk settings (reply 4170). */
	public void requestTalkConfig(int channel)
	{
	}

	/** Sends the talk settings of message (reply 4187); false when the session cannot. */
	public boolean sendTalkMessage(int channel, TalkMessage message)
	{
		return false;
	}

	public boolean isVideoSupported(int channel)
	{
		return false;
	}

	public void flashingLightOff(int channel)
	{
	}

	public void requestAudioConfig(int channel)
	{
	}

	public void sendKeepAlive()
	{
	}

	public void sendAudioVolume(int volume)
	{
	}

	public void stopBrush(int channel)
	{
	}

	public void requestPerimeterConfig()
	{
	}

	public boolean isTripwireSupported(int channel)
	{
		return false;
	}

	public void requestImageConfigEx(int channel)
	{
	}

	/** Asks a channel's zoom and focus configuration (reply 4152 to the serverCallback's onData). */
	public void queryAzFocusConfig(int channel)
	{
	}

	/** Sends a channel's picture or lens setting (XML): 4161 image, 0x1039 zoom and focus, 0x103A a lens action. */
	public void sendConfigCommand(int command, String action, String xml)
	{
	}

	/** Moves an IP camera's lens: mode 1 focus, 2 zoom, 3 stop (or one-time focus); value 1 in, 0 out. */
	public void sendFocusCommand(int mode, int value)
	{
	}

	/** A PTZ action (9/10 focus, 11/12 zoom, 0 stop) on a channel (from 1) at a speed. */
	public void sendPtzCommand(int command, int speed, int channel, int stream)
	{
	}

	/** Whether the lens focuses again when the camera switches between day and night, as last set. */
	public boolean dayNightAutoFocus;

	public void setDayNightAutoFocus(boolean enable)
	{
		dayNightAutoFocus = enable;
	}

	public void requestPirConfig()
	{
	}

	public void requestWhiteLightConfig(int channel)
	{
	}

	public void subscribeSmart()
	{
	}

	public String firmwareVersion(String version)
	{
		return "";
	}

	public boolean isLocalOnly()
	{
		return false;
	}

	public void searchYituSnapImage(SearchYituSnapImageReq req)
	{
	}

	// ---- Smart search of a device with a face library; a device without one answers nothing ----

	/** Asks for a page (1 first) of pageSize names of the face library: NotifyCallback.onNameList. */
	public void requestFaceNames(int page, int pageSize)
	{
	}

	/** Asks for a page of the persons of names (key: the person typed): NotifyCallback.onPersonnelInfo. */
	public void requestFaceList(ArrayList<String> names, String key, int page, int pageSize)
	{
	}

	/** Asks for the picture of a person: NotifyCallback.onPersonImage with channel. */
	public void requestPersonnelInfoImage(String name, Channel channel)
	{
	}

	/**
	 * Searches the snapshots of faces like image (width x height, none: those of names) between
	 * start and end (local "yyyy-MM-dd HH:mm:ss"), at least similarity percent alike, at most limit
	 * (0: no limit), filter the face group key (byAll, byWhiteList ...): NotifyCallback.onSearchResult.
	 */
	public void searchFaceByImage(String start, String end, byte[] image, int width, int height, int pageSize, int limit,
			int similarity, int maxSimilarity, List<String> names, String filter)
	{
	}

	/** Searches the event snapshots of the checked cameras, event types and targets: NotifyCallback.onSearchResult. */
	public void searchEventRecords(String start, String end, int limit, List<ComboItem> cameras, List<ComboItem> events,
			List<ComboItem> targets, String attributes)
	{
	}

	/** Asks for the picture of a result of a day group; the reply's key names the group and the child. */
	public void requestGroupPicture(String picId, String chlId, String time, int groupPosition, int childPosition,
			ServerCommon.ResponseCallback callback)
	{
	}

	/** The version ("1_4_4") of the device's face search protocol; "1_0_0", the first, by default. */
	public String getFaceVersion(String model)
	{
		return "1_0_0";
	}

	public boolean isSmartAnalysisDevice()
	{
		return false;
	}

	public boolean isAttributeSearchSupported()
	{
		return false;
	}

	/** A device whose snapshots are searched with searchYituSnapImage. */
	public boolean isYituDevice()
	{
		return false;
	}

	/** "celsius" or "fahrenheit". */
	public String getTemperatureUnit()
	{
		return "celsius";
	}

	/** Whether the result limit is fixed by the device. */
	public boolean isFaceLocked(int channel)
	{
		return false;
	}

	/**
	 * Passes -1, which is not a channel number, to ask about the device as a whole.
	 */
	public boolean isPlaybackAllowed()
	{
		return isPlaybackSupported(-1);
	}

	public boolean supportsPlateColor()
	{
		return false;
	}

	public String getExtraInfo()
	{
		return "";
	}

	public int getPlaybackChannelCount(Channel channel)
	{
		return 0;
	}

	/**
	 * A configuration reply: parses its entries and, when it listed the device's channels, keeps
	 * them, sets the streams live commands choose from (fileList) and tells the stream listeners
	 * (event 12288) so the device's channel names can be taken from streamItems.
	 */
	public void handleConfigReply(byte[] data, int length)
	{
		// a reply that lists no channels (a setting's XML) leaves none from an earlier list
		streamItems.clear();
		parseXmlPackets(data, length);
		if (!streamItems.isEmpty())
		{
			keepChannelList();
			// the streams a live command picks one of (the main stream first, then the sub stream);
			// the channels it asks for are the bits of its mask (desiredMask)
			ArrayList<StreamInfo> streams = new ArrayList<>();
			for (int i = 0; i < 2; i++)
			{
				// Two entries, with index and device channel 0 and 1, both enabled and carrying an
				// empty Channel.
				streams.add(new StreamInfo(i, true, 0, 0, i, true, 0, Channel.create(), false, false));
			}
			fileList = streams;
			// Listeners are told (event 12288) only when device information is found for this
			// session.
			DeviceInfo2 device = getDeviceInfo(false);
			if (device != null)
			{
				notifyVideoData(device, 12288);
			}
		}
	}

	/**
	 * Rebuilds the kept list from streamItems under the list's monitor, so getChannelList never
	 * copies a half-built list.
	 */
	private void keepChannelList()
	{
		synchronized (channelList)
		{
			channelList.clear();
			for (StreamItem item : streamItems)
			{
				ChannelItem channel = new ChannelItem();
				channel.m_iChannel = item.channel;
				channel.m_strChannelName = item.name;
				channel.name = item.name;
				// the GUID the device and getChannelIndex give the channel: {0000000N-0000-...}, N its number
				channel.guid = Channel.from(String.format("%08X-0000-0000-0000-000000000000", item.channel));
				channelList.add(channel);
			}
		}
	}

	/**
	 * The device's channels (number and name) from its last channel-list reply; empty before one.
	 */
	public ArrayList<ChannelItem> getChannelList()
	{
		// Returns a copy, so callers can iterate it while a new reply replaces the kept list.
		synchronized (channelList)
		{
			return new ArrayList<>(channelList);
		}
	}

	/** Whether channel (its number) is in the device's last channel list. */
	public boolean isChannelOnline(int channel)
	{
		// Copies the list on each call, so a check costs a full copy.
		for (ChannelItem item : getChannelList())
		{
			if (item.m_iChannel == channel)
			{
				return true;
			}
		}
		return false;
	}

	/** Whether the device raises motion alarms; a session that cannot tell says no. */
	public boolean isSupportMotion()
	{
		return false;
	}

	/** Whether the device detects people; a session that cannot tell says no. */
	public boolean isSupportPersonDetect()
	{
		return false;
	}

	/**
	 * The field is read once into a local, so release setting it to null between the check and the
	 * call cannot cause a NullPointerException.
	 */
	public void notifyDeviceStatus(String address, int state)
	{
		NotifyCallback callback = notifyCallback;
		if (callback != null)
		{
			callback.onDeviceStatus(address, state);
		}
	}

	/**
	 * Logs the disconnect even when no callback is set; like notifyDeviceStatus, it reads the
	 * callback once.
	 */
	public void notifyDisconnect(String address, int errorCode)
	{
		AppLog.write("ServerBase", "disconnected " + address + ", errorCode = " + errorCode);
		NotifyCallback callback = notifyCallback;
		if (callback != null)
		{
			callback.onDisconnect(address, errorCode);
		}
	}

	public void notifySetPowerMode(boolean success, int errorCode)
	{
		NotifyCallback callback = notifyCallback;
		if (callback != null)
		{
			callback.onSetPowerMode(success, errorCode);
		}
	}

	/** The connection ended; manual is true when the app closed it. */
	public void onSocketDisconnect(boolean manual, int errorCode)
	{
		// manual is not used here: both kinds of disconnect mark the session stopped and report
		// the current address.
		m_bRunning = false;
		notifyDisconnect(currentAddress, errorCode);
	}

	public void setReplyListener(DeviceStatusListener listener)
	{
		replyListener = listener;
	}

	public int getEventMask()
	{
		return eventMask;
	}

	public void setEventMask(int mask)
	{
		eventMask = mask;
	}

	public int getWarningMask()
	{
		return warningMask;
	}

	public void setWarningMask(int mask)
	{
		warningMask = mask;
	}

	public int getAlarmMask()
	{
		return alarmMask;
	}

	public void setAlarmMask(int mask)
	{
		alarmMask = mask;
	}

	public void setChannelMode(int mode)
	{
		channelMode = mode;
	}

	/** Whether the device can be armed and disarmed (protect); sessions of such devices override. */
	public boolean isProtectSupported()
	{
		return false;
	}

	/** Asks the device for its protection state (the reply goes to NotifyCallback.onDisarmInfo). */
	public void requestProtectState()
	{
	}

	/** Arms (true) or disarms the device (the result goes to NotifyCallback.onDisarmSet). */
	public void setProtectState(boolean armed)
	{
	}

	/**
	 * The channels (bit n for the 0-based channel n) whose pictures need decode mode mode (a lens
	 * correction); sessions of devices that report their lenses override.
	 */
	public long getDecodeModeChannels(int mode)
	{
		return 0L;
	}

	/** Whether the device answers requests for its channels' encodings. */
	public boolean supportsEncodeInfo()
	{
		return false;
	}

	/** Asks for the encodings of a 0-based channel (the reply goes to NotifyCallback.onEncodeInfo). */
	public void requestEncodeInfo(int channel)
	{
	}

	/**
	 * Cancels both the timer and the task under timerLock, so a later startMessageTimer begins
	 * with neither left running.
	 */
	public void stopMessageTimer()
	{
		timerLock.lock();
		if (messageTimer != null)
		{
			messageTimer.cancel();
			messageTimer = null;
		}
		if (messageTask != null)
		{
			messageTask.cancel();
			messageTask = null;
		}
		timerLock.unlock();
	}

	/** Records a stream command: the command sent and whether its stream runs. */
	public void startStreamCommand(int command, int channel, boolean start, int startTime, int endTime, int slot, boolean flag,
			int position, boolean isAsc, boolean isBackUp)
	{
		// Only the command and the start flag are kept; the remaining arguments are not used here.
		lastCommandId = command;
		playbackActive = start;
	}

	/** Prepares the player for the device's 16-bit PCM sound. */
	public void initAudioPlayer(boolean stream, boolean stereo, int sampleRate)
	{
		// Any old player is released first, and the buffer is at least 4096 bytes: a platform
		// minimum of 3528 becomes 4096. Sound is heard only after startAudioPlayer and
		// startAudioOutput.
		releaseAudio(stream);
		int channels = stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int minSize = AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
	}

	public void startAudioPlayer()
	{
		// play is called only when the track initialized; otherwise nothing happens.
		if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
		{
			audioTrack.play();
		}
	}

	/** From now on writeAudio plays what it gets. */
	public void startAudioOutput()
	{
		flagR = true;
	}

	/** Plays the PCM while output is on and passes it to the level meter and encoders. */
	public void writeAudio(byte[] pcm, int length, boolean isRecord)
	{
		// Sound goes to the speaker only while output is on and a player exists, but feedAudioData
		// always gets the data.
		if (flagR && audioTrack != null && length > 0)
		{
			audioTrack.write(pcm, 0, length);
		}
		feedAudioData(pcm, length, isRecord);
	}

	/** Stops the sound of the stream (true) or of talk (false); both use the one player. */
	public void releaseAudio(boolean stream)
	{
		// flagR is cleared first so writeAudio stops writing before the track goes away. stop
		// throws IllegalStateException on a track that never played, which is ignored so the track
		// is still released. stream is not used here.
		flagR = false;
		if (audioTrack != null)
		{
			try
			{
				audioTrack.stop();
			}
			catch (IllegalStateException ignored)
			{
			}
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * Ends the talk and stops the capture loop, which then releases the recorder.
	 */
	public void stopTalk()
	{
		m_bTalking = false;
		stopAudioCapture();
	}

	/**
	 * An inner class, so each StreamInfo is tied to the ServerBase that created it.
	 */
	public class StreamInfo {
		public Channel channel = Channel.create();
		public int index;
		public boolean enabled;
		public int flag;
		public int length;
		public int devChannel;
		public boolean videoFlag;
		public int subChannel;
		public boolean prompt;
		public boolean audioFlag;
		/** A speed command waiting for the stream's first frame: direction, stream and span. */
		public boolean pending;
		public boolean forward;
		public int streamId;
		public int startTime;
		public int endTime;

		/**
		 * The Channel passed in is not kept; its data is used to build the channel field.
		 */
		public StreamInfo(int index, boolean enabled, int flag, int length, int devChannel, boolean videoFlag, int subChannel, Channel cInfo,
						boolean audioFlag, boolean prompt) {
			this.index = index;
			this.enabled = enabled;
			this.flag = flag;
			this.length = length;
			this.devChannel = devChannel;
			this.videoFlag = videoFlag;
			this.subChannel = subChannel;
			this.channel = Channel.from(cInfo.getData());
			this.prompt = prompt;
			this.audioFlag = audioFlag;
		}
	}

	public interface StatusCallback
	{
		void onStateChanged(int value, boolean flag);

		void onCommandResult(int value, boolean flag, String text);

		void onEncryptStatus(int value, String text);
	}

	public interface ErrorCallback
	{
		void onError(int value, String text);
	}

	public interface MessageCallback
	{
		void onEditUserPasswordResult(int value, String text);
	}

	public interface TextCallback
	{
		void onPasswordLevel(String text);

		void onAccountPasswordLevel(String text);
	}

}
