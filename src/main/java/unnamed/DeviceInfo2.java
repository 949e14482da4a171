/*
 * Holds what the app keeps about one device: login details, network and encryption settings,
 * firmware versions, channel counts, user rights, capability flags and list-display state. Nearly
 * every member is a plain getter or setter over a private field. The members with logic are the
 * dotted-version check behind updateAboveDeviceFlag, the setters that turn null into empty text,
 * and getUpgradeInfo, which reads through the live session. The object is stored with Java
 * serialization, but session, active and the QR bitmap are transient, so after reading back they
 * are null, false and null and must be set again. Getters for the lists return the live fields, so
 * callers change this object through them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备信息
 * 
 */
public class DeviceInfo2 implements Serializable, RecycleItem, Cloneable {
	/**
	 * Live connection object. Because it is transient, it is dropped on serialization and must be
	 * restored through setSession; until then getUpgradeInfo returns null. The field is public, so
	 * code can also assign it directly without setSession.
	 */
	public transient ServerBase session; // 设备SessionId
	/** 通过二维码添加的设备标识 */
	private boolean mIsLoginDevice = false;
	/** 在线设备通道列表 */
	private ArrayList<Integer> mPlayCHList = new ArrayList<Integer>();
/** 错误 */ 
	private int mErrType = -1;
	/**
	 * mErrType and mErrMsg are set independently by setErrType and setErrMsg. A caller reporting
	 * an error should set both so the code and its text stay paired.
	 */
	private String mErrMsg = "";

	private int mEncryptType = 0;
	private int mEncryptParam = 0;
	/**
	 * Stored exactly as passed to setNetProtocolVer; values other than 0 and 1 are not rejected.
	 */
	private int mNetProtocolVer = 0; // 0 ServerCmd 协议; 1 JSON-RPC 协议
	/** 网络通信协议 */
	private int mNetDeviceType = -1; // = -1 未定义 1=P2P模块
	/** cloud product type*/
	private int mNetProductType = -1; // = -1 未定义
	
	/** 设备名称 */
	private String mStrServerName = "";

	/** 设备地址  Idm or 域名 */
	private String mStrServerAddress = "";

	/** 登录用户名 */
	private String mStrUserName = "";

	/** 密码 */
	private String mStrPassword = "";
	/** 设备服务类型 */
	private int mServerType = 0;
	/** 设备类型 */
	private int mProductType = 0;
	/** 客户端服务端口 */
	private int mServerCmdPort = 80;
	/** 服务端Data端口 */
	private int mServerDataPort;
	/** 设备mac地址 */
	private String mStrMac = "";
	/** 设备软件版本 */
	private String mSoftVersion = "";
	/** 设备硬件版本 */
	private String mHardVersion = "";
	/** 设备软件编译时间 */
	private String mSoftBuildDate = "";
	/** 设备MCU版本 */
	private String mMCUVersion = "";
	/** 设备Kernel版本 */ 
	private String mKernelVersion = "";
	/** 用户权限 */
	private int mUserAuthority = -1;
	/** 拥有语音控制权 */
	private boolean mIsAuthAudioTalk = true;
	/** 拥有远程视频权 */
	private boolean mIsAuthRemoteView = true;
	/** 拥有云台控制权 */
	private boolean mIsAuthPTZCtrl = true;
	/** 有权限的远程视频 通道号  */
	private long mAuthRemoteViewCH = -1;
	/** 有权限的云台控制 通道号  */
	private long mAuthPTZCtrlCH = -1;
	/** 云存储通道数 */
	private int mCloudStorageChlNum;
	/** 人脸分组信息 */
	private ServerMessage.FaceListGroups mFaceGroupInfo;
	/** 报警管理权 */
	private boolean mIsAlarmMgr;
	/** 是否为网络设备 */
	private boolean mIsNet;
	/** 列表项类型 */
	private int mRecycleType;
	/** 设备是否支持录像显示, 布防显示红色 */
	private boolean mSupportRecordState = false;
	/** 设备是否支持语音监听显示， 打开声音显示绿色 */
	private boolean mSupportAudioState = false;
	/** 设备是否支持语音对讲显示，对讲显示绿色 */
	private boolean mSupportTalkState = false;
	/** 设备是否支持PTZ，是否支持云台控制 */
	private boolean mSupportPTZ = false;
	/** 设备是否支持彩色模式 */
	private boolean mSupportColor = false;
	/** 设备通道总数 */
	private int mTotalChannelCount = 0; // 本地+网络
	/**
	 * mWlanName and mNationalityCode start as "" and their setters turn null into "". Callers can
	 * therefore compare them without a null check, for example setWlanName(null) followed by
	 * getWlanName() gives "".
	 */
	private String mWlanName = "";
	private String mNationalityCode = "";
	/** 音频输入通道数 */
	private int mTotalAudioChannelCount = 0;
	/** 本地输入通道数 */
	private int mLocalVideoInputNum = 0;
	/** 音频输入通道数 */
	private int mLocalAudioInputNum = 0;
	/** 网络输入通道数 */
	private int mNetVideoInputNum = 0;
	/** 视频显示尺寸-宽 */
	private int mVideoWidth = 0;
	/** 视频显示尺寸-高 */
	private int mVideoHeight = 0;
	/** 设备ID */
	private int mDeviceID = 0; // 设备ID
	/** 设备名称 */
	private String mStrDeviceName = "";
	/** 修改后设备名称 */
	private String mStrChannelName = "";
	/** 报警设置 - 视频丢失是否开启 */
	private boolean mIsVideoLossAlarm = true;
	/** 报警设置 - 移动侦测是否开启 */
	private boolean mIsMotionAlarm = true;
	/** 报警设置 - 传感器报警是否开启 */
	private boolean mIsSensorAlarm = true;
	/** 设备是否接通 */
	public transient boolean active = false;
	/** 报警输出通道总数 */
	private int mTotalAlarmOutputChannelCount = 0;
	/** 传感器总数 */
	private int mTotalSensorChannelCount = 0;
	/** 传感器输入通道数 */
	private int mSensorInputChannelCount = 0;
	/** 收藏夹 */
	private int mFavoriteChannels[] = new int[64];
	/** 局域网设备地址 */
	private String mStrLocalAddress = "";
	/** JAVA服务版本号 */
	private int mDeviceVersion = 0;
	/** 是否选中状态  */
	private boolean mCheckState = false;
	/** 设备通道号 */
	private int mChannel = -1;
	/** 设备收藏夹状态  */
	private boolean mFavState = false;
	/** 播放标志（未使用） */
	private boolean mPlayStatus = false;
	/** 是否为当前设备通道播放 */
	private boolean mIsCurrChannelPlay = false;
	/** 列表播放位置 */
	private int mPosition = 0;
	/** 服务类型 */
	private String mStrServerType = null;
	/** 设备类型 主界面用于区分 IPC NVR  */
	private int mDeviceType = 0;
	/** 二维码文本信息 */
	private String mStrQrMessage = "";
	/** 二维码的Map; a Bitmap is not Serializable, so it is not written */
	private transient Bitmap mBitmapQrcode = null;
	/** 二维码的Map  相对路径*/
	private String mStrDeviceQrcodePath;
	/**
	 * 是否为Push设备 
	 */
	private boolean mIsPushDevice = false;
	/** 需要打开Push的通道号 */
	private long mOpenPushChannel = -1;
	/** Push推送是否开启，不用客户端控制 由服务器控制*/
	private boolean mIsOpenPushState = true;
	/** 是否开启了布防 */
	private boolean mIsRecState = false;
	/** 设备sn 为请求vtdu服务器字段  */
	private String mStrDeviceSN = "";
	/** 产品模型 */
	private String mStrProductModel = "";
	/** 是否开启了推送 */
	private boolean mIsPushState = false;
	/** 开启远程系统配置与维护权组 */
	private boolean mIsRemoteSysCfgAndMaintain = true;
	/**  远程录像控制 */
	private boolean mIsRec = true;
	/**  远程通道管理 */
	private boolean mIsRemoteChlMgr = false;
	/**  磁盘管理 */
	private boolean mIsDiskMgr = false;
	/**   预览计划管理 */
	private boolean mIsScheduleMgr = false;
	/** 安全管理 */
	private boolean mIsSecurityMgr = false;
	/** 自动连接 */
	private boolean mAutomaticConnectState = true;
	/**  人脸人员信息维护权*/
	private boolean mIsFacePersonalInfoMgr = false;
	/** 设备云升级按钮显示 */
	private boolean mCloudUpgradeState = false;
	/** 设备云升级状态 */
	private String mCloudDownloadStatus = "";
	/** 设备执行云升级 */
	private boolean mRunCloudTask = false;
	/** 回溯最后的时间 */
	private long mBackupTime = System.currentTimeMillis();
	/** 报警云存储, 布防记录，弹出 */
	private String mDataId = Channel.getInstance().newDataId();
	/** 密码的md5值 */
	private String mMd5Password = "";
	/** 是否为共享账号 */
	private boolean mIsAccountShare = false;
	/** 账号共享有效数 */
	private int mMaxShareNum = 0;
	/** 车牌库信息 */
	private List<ServerMessage.PlateLibraryInfo> mPlateLibraryInfo = new ArrayList<ServerMessage.PlateLibraryInfo>();
	/**
	 * 在设置页面时会有验证，是否取消了密码修改，如果设置密码不一致，则无法设置密码，
	 * 使用该变量保存用户的选择
	 * 
	 * */
	private boolean mModifyPassword = false;
	/** 设备是否支持云存储 */
	private boolean mSupportCloudStorage = false;
	/**
	 * 设备是否有云存储有效期
	 */
	private boolean mCloudStorageValid = false;
	/** 有收藏夹，使用该变量保存收藏夹ID 以为MAC为单位*/
	private String mFavoriteId = "";
	/**  是否支持推送2.0 */
	private boolean mSupportPush2 = false;
	/** 是否nat 2 设备 */
	private boolean mIsNat2 = false;
	/** 是否支持开门命令 */
	private boolean mSupportOpenDoor = true;
	/** 设备来源 */
	private int mDeviceFrom = 0;
	/** 账号关联的通道信息 */
	private List<AccountChannel> mAccountChannelList = Collections.synchronizedList(new ArrayList<AccountChannel>());
	/**
	 * 3.4.5以上设备 s=id时，sp=id&nt=type可以删除排程，
	 * 3.4.5以下设备 sp=schedule_id时，只能删除一行
	 * */
	private boolean m345AboveDevice = false;
	/** 执行排程删除时，该列表会放入需要执行的列表，用于判断设置删除是否完成了 */
	 private CopyOnWriteArrayList<ContentChannel> mDeleteContentChannelList = new CopyOnWriteArrayList<ContentChannel>();

	public String getHardVersion() {
		return mHardVersion;
	}

	public void setAuthPTZCtrlCH(long mAuthPTZCtrlCH) {
		this.mAuthPTZCtrlCH = mAuthPTZCtrlCH;
	}

	public void setPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	public boolean isAccountShare() {
		return mIsAccountShare;
	}

	public void setAuthRemoteViewCH(long mAuthRemoteViewCH) {
		this.mAuthRemoteViewCH = mAuthRemoteViewCH;
	}

	/**
	 * Logs the incoming product type together with the current serial number before storing it.
	 * Call setDeviceSN first if the log line should name the right device. This is the only method
	 * here that writes mProductType.
	 */
	public void setProductType2(int mProductType) {
		Log.i("serverType-->", "setProductType() productType = " + mProductType + ", mStrDeviceSN = " + mStrDeviceSN);
		this.mProductType = mProductType;
	}

	public boolean isAlarmMgr() {
		return mIsAlarmMgr;
	}

	public void setAutomaticConnectState(boolean mAutomaticConnectState) {
		this.mAutomaticConnectState = mAutomaticConnectState;
	}

	public void setRunCloudTask(boolean mRunCloudTask) {
		this.mRunCloudTask = mRunCloudTask;
	}

	public boolean isAuthAudioTalk() {
		return mIsAuthAudioTalk;
	}

	/**
	 * mBackupTime starts as System.currentTimeMillis() at construction, in milliseconds since the
	 * epoch, and this setter overwrites it.
	 */
	public void setBackupTime(long mBackupTime) {
		this.mBackupTime = mBackupTime;
	}

	public void setSensorInputChannelCount(int mSensorInputChannelCount) {
		this.mSensorInputChannelCount = mSensorInputChannelCount;
	}

	public boolean isAuthPTZCtrl() {
		return mIsAuthPTZCtrl;
	}

	/**
	 * The bitmap lives only in memory because mBitmapQrcode is transient. After deserialization
	 * only the path given to setDeviceQrcodePath remains, and the bitmap has to be set again.
	 */
	public void setBitmapQrcode(Bitmap mBitmapQrcode) {
		this.mBitmapQrcode = mBitmapQrcode;
	}

	/** Compares dot-separated versions part by part, using the digits of each part as a number. */
	private static int compareVersion(String a, String b) {
		// Splits on a literal dot, so "3.4.5" gives three parts. "" gives one empty part, which
		// ranks below any part holding a nonzero digit.
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			String y = i < pb.length ? pb[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			// A longer digit string is larger, and equal-length digit strings order
			// lexicographically exactly as they do numerically. Comparing text instead of parsing
			// means long digit runs cannot overflow an int. Example: "12" against "9" gives 2 - 1
			// = 1.
			int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			// The first part that differs decides the result; parts after it are never read.
			if (c != 0)
				return c;
		}
		// Every part matched after normalising, for example "3.4.5" against "3.04.5" returns 0.
		return 0;
	}

	public void setSession(ServerBase session) {
		this.session = session;
	}

	public boolean isAuthRemoteView() {
		return mIsAuthRemoteView;
	}

	/**
	 * mChannel starts at -1 until a channel is set.
	 */
	public void setChannel(int mChannel) {
		this.mChannel = mChannel;
	}

	/**
	 * The command port defaults to 80 and the data port to 0. Both are stored as given, with no
	 * range check.
	 */
	public void setServerCmdPort(int mServerCmdPort) {
		this.mServerCmdPort = mServerCmdPort;
	}

	public boolean isDiskMgr() {
		return mIsDiskMgr;
	}

	public void setCheckState(boolean mCheckState) {
		this.mCheckState = mCheckState;
	}

	public void setServerDataPort(int mServerDataPort) {
		this.mServerDataPort = mServerDataPort;
	}

	public int getServerDataPort() {
		return mServerDataPort;
	}

	public boolean isNet() {
		return mIsNet;
	}

	public void setCloudDownloadStatus(String mCloudDownloadStatus) {
		this.mCloudDownloadStatus = mCloudDownloadStatus;
	}

	public void setServerType(int mServerType) {
		this.mServerType = mServerType;
	}

	public boolean isPushDevice() {
		return mIsPushDevice;
	}

	public void setCloudStorageChlNum(int mCloudStorageChlNum) {
		this.mCloudStorageChlNum = mCloudStorageChlNum;
	}

	public void setSoftBuildDate(String mSoftBuildDate) {
		this.mSoftBuildDate = mSoftBuildDate;
	}

	public boolean isPushState() {
		return mIsPushState;
	}

	public void setCloudStorageValid(boolean mCloudStorageValid) {
		this.mCloudStorageValid = mCloudStorageValid;
	}

	public void setSoftVersion(String mSoftVersion) {
		this.mSoftVersion = mSoftVersion;
	}

	/** Without the remote configuration and maintenance right, a shared device's sharing and cloud settings stay closed. */
	public boolean isShareRestricted() {
		return !mIsRemoteSysCfgAndMaintain;
	}

	public boolean isRec() {
		return mIsRec;
	}

	public void setCloudUpgradeState(boolean mCloudUpgradeState) {
		this.mCloudUpgradeState = mCloudUpgradeState;
	}

	public void setDeviceName(String mStrDeviceName) {
		this.mStrDeviceName = mStrDeviceName;
	}

	public boolean isRecState() {
		return mIsRecState;
	}

	/**
	 * Replaces the id that Channel.getInstance().newDataId() produced when this object was
	 * constructed.
	 */
	public void setDataId(String mDataId) {
		this.mDataId = mDataId;
	}

	public void setDeviceQrcodePath(String mStrDeviceQrcodePath) {
		this.mStrDeviceQrcodePath = mStrDeviceQrcodePath;
	}

	public String getKernelVersion() {
		return mKernelVersion;
	}

	public void setDeviceFrom(int mDeviceFrom) {
		this.mDeviceFrom = mDeviceFrom;
	}

	public void setDeviceSN(String mStrDeviceSN) {
		this.mStrDeviceSN = mStrDeviceSN;
	}

	public int getLocalAudioInputNum() {
		return mLocalAudioInputNum;
	}

	public void setDeviceID(int mDeviceID) {
		this.mDeviceID = mDeviceID;
	}

	public void setLocalAddress(String mStrLocalAddress) {
		this.mStrLocalAddress = mStrLocalAddress;
	}

	public int getLocalVideoInputNum() {
		return mLocalVideoInputNum;
	}

	public void setDeviceVersion(int mDeviceVersion) {
		this.mDeviceVersion = mDeviceVersion;
	}

	public void setMac(String mStrMac) {
		this.mStrMac = mStrMac;
	}

	public boolean isActive() {
		return active;
	}

	public void setEncryptParam(int mEncryptParam) {
		this.mEncryptParam = mEncryptParam;
	}

	/**
	 * Changes only the plain password; mMd5Password is kept separately through setMd5Password and
	 * is not recomputed here.
	 */
	public void setPassword(String mStrPassword) {
		this.mStrPassword = mStrPassword;
	}

	public String getMCUVersion() {
		return mMCUVersion;
	}

	public void setEncryptType(int mEncryptType) {
		this.mEncryptType = mEncryptType;
	}

	public void setProductModel(String mStrProductModel) {
		this.mStrProductModel = mStrProductModel;
	}

	public int getMaxShareNum() {
		return mMaxShareNum;
	}

	public void setErrMsg(String mErrMsg) {
		this.mErrMsg = mErrMsg;
	}

	public void setServerAddress(String mStrServerAddress) {
		this.mStrServerAddress = mStrServerAddress;
	}

	public String getMd5Password() {
		return mMd5Password;
	}

	public void setErrType(int mErrType) {
		this.mErrType = mErrType;
	}

	public void setServerName(String mStrServerName) {
		this.mStrServerName = mStrServerName;
	}

	public int getNetVideoInputNum() {
		return mNetVideoInputNum;
	}

	public void setFaceGroupInfo(ServerMessage.FaceListGroups mFaceGroupInfo) {
		this.mFaceGroupInfo = mFaceGroupInfo;
	}

	public void setUserName(String mStrUserName) {
		this.mStrUserName = mStrUserName;
	}

	/**
	 * Returns the stored reference itself, which is null if setPlateLibraryInfo was given null.
	 */
	public List<ServerMessage.PlateLibraryInfo> getPlateLibraryInfo() {
		return mPlateLibraryInfo;
	}

	public void setHardVersion(String mHardVersion) {
		this.mHardVersion = mHardVersion;
	}

	public void setSupportAudioState(boolean mSupportAudioState) {
		this.mSupportAudioState = mSupportAudioState;
	}

	/**
	 * Returns the live ArrayList with no locking, so callers adding or removing channels change
	 * this object directly.
	 */
	public ArrayList<Integer> getPlayCHList() {
		return mPlayCHList;
	}

	public void setAccountShare(boolean mIsAccountShare) {
		this.mIsAccountShare = mIsAccountShare;
	}

	public void setSupportCloudStorage(boolean mSupportCloudStorage) {
		this.mSupportCloudStorage = mSupportCloudStorage;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setAlarmMgr(boolean mIsAlarmMgr) {
		this.mIsAlarmMgr = mIsAlarmMgr;
	}

	public void setSupportColor(boolean mSupportColor) {
		this.mSupportColor = mSupportColor;
	}

	public void setAuthAudioTalk(boolean mIsAuthAudioTalk) {
		this.mIsAuthAudioTalk = mIsAuthAudioTalk;
	}

	public void setSupportOpenDoor(boolean mSupportOpenDoor) {
		this.mSupportOpenDoor = mSupportOpenDoor;
	}

	public int getProductType() {
		return mProductType;
	}

	public void setAuthPTZCtrl(boolean mIsAuthPTZCtrl) {
		this.mIsAuthPTZCtrl = mIsAuthPTZCtrl;
	}

	public void setSupportPTZ(boolean mSupportPTZ) {
		this.mSupportPTZ = mSupportPTZ;
	}

	public boolean isRunCloudTask() {
		return mRunCloudTask;
	}

	public void setAuthRemoteView(boolean mIsAuthRemoteView) {
		this.mIsAuthRemoteView = mIsAuthRemoteView;
	}

	public void setSupportPush2(boolean mSupportPush2) {
		this.mSupportPush2 = mSupportPush2;
	}

	/**
	 * Sets name, address, user and password together in one call. Like setPassword, it leaves
	 * mMd5Password untouched.
	 */
	public void setLoginInfo(String strServerName, String strServerAddress, String strUserName, String strPassword) {
		this.mStrServerName = strServerName;
		this.mStrServerAddress = strServerAddress;
		this.mStrUserName = strUserName;
		this.mStrPassword = strPassword;
	}

	/** The cloud upgrade its session knows of; null without a session. */
	public CloudUpgradeInfo getUpgradeInfo() {
		return session == null ? null : session.getUpgradeInfo();
	}

	public ServerBase getSession() {
		return session;
	}

	public void setDiskMgr(boolean mIsDiskMgr) {
		this.mIsDiskMgr = mIsDiskMgr;
	}

	public void setSupportRecordState(boolean mSupportRecordState) {
		this.mSupportRecordState = mSupportRecordState;
	}

	/**
	 * Sets the device type and both forms of the server type together. setServerType alone changes
	 * only the number and leaves getServerTypeStr returning the old text.
	 */
	public void setServerTypeInfo(int mDeviceType, int serverType, String strServerType) {
		this.mDeviceType = mDeviceType;
		this.mServerType = serverType;
		this.mStrServerType = strServerType;
	}

	public int getServerCmdPort() {
		return mServerCmdPort;
	}

	public void setFacePersonalInfoMgr(boolean mIsFacePersonalInfoMgr) {
		this.mIsFacePersonalInfoMgr = mIsFacePersonalInfoMgr;
	}

	public void setSupportTalkState(boolean mSupportTalkState) {
		this.mSupportTalkState = mSupportTalkState;
	}

	public int getServerType() {
		return mServerType;
	}

	public void setLoginDevice(boolean mIsLoginDevice) {
		this.mIsLoginDevice = mIsLoginDevice;
	}

	public void setTotalAlarmOutputChannelCount(int mTotalAlarmOutputChannelCount) {
		this.mTotalAlarmOutputChannelCount = mTotalAlarmOutputChannelCount;
	}
	
	/**
	 * Object.clone copies field values without running field initializers. The clone keeps this
	 * object's mDataId and mBackupTime rather than fresh ones, and it copies the transient session
	 * and active values. It also shares mPlayCHList, mFavoriteChannels (64 ints),
	 * mAccountChannelList, mPlateLibraryInfo and mDeleteContentChannelList with the original.
	 */
	@Override
	public DeviceInfo2 clone() throws CloneNotSupportedException {
		return (DeviceInfo2) super.clone();
	}

	public String getSoftBuildDate() {
		return mSoftBuildDate;
	}

	public void setNat2(boolean mIsNat2) {
		this.mIsNat2 = mIsNat2;
	}

	public void setTotalAudioChannelCount(int mTotalAudioChannelCount) {
		this.mTotalAudioChannelCount = mTotalAudioChannelCount;
	}

	public String getServerTypeStr() {
		return mStrServerType;
	}

	public String getSoftVersion() {
		return mSoftVersion;
	}

	public void setNet(boolean mIsNet) {
		this.mIsNet = mIsNet;
	}

	public void setTotalChannelCount(int mTotalChannelCount) {
		this.mTotalChannelCount = mTotalChannelCount;
	}

	/**
	 * Returns the synchronized wrapper itself. Each single call on it is synchronized, but
	 * iteration must be done inside a synchronized block on the returned list, as
	 * Collections.synchronizedList requires.
	 */
	public List<AccountChannel> getAccountChannelList() {
		return mAccountChannelList;
	}

	public String getChannelName() {
		return mStrChannelName;
	}

	public void setChannelName(String mStrChannelName) {
		this.mStrChannelName = mStrChannelName;
	}

	public void setPushDevice(boolean mIsPushDevice) {
		this.mIsPushDevice = mIsPushDevice;
	}

	public void setTotalSensorChannelCount(int mTotalSensorChannelCount) {
		this.mTotalSensorChannelCount = mTotalSensorChannelCount;
	}

	public long getAuthPTZCtrlCH() {
		return mAuthPTZCtrlCH;
	}

	public String getDeviceName() {
		return mStrDeviceName;
	}

	public void setPushState(boolean mIsPushState) {
		this.mIsPushState = mIsPushState;
	}

	public void setUserAuthority(int mUserAuthority) {
		this.mUserAuthority = mUserAuthority;
	}

	/**
	 * RecycleItem view type; returns mRecycleType, an int that starts at 0.
	 */
	@Override
	public int getType() {
		return mRecycleType;
	}

	public long getAuthRemoteViewCH() {
		return mAuthRemoteViewCH;
	}

	public String getDeviceSN() {
		return mStrDeviceSN;
	}

	public void setRec(boolean mIsRec) {
		this.mIsRec = mIsRec;
	}

	/**
	 * m345AboveDevice is a stored flag and does not follow later version changes. Call this again
	 * after every setSoftVersion; until it first runs, the flag is false.
	 */
	public void updateAboveDeviceFlag() {
		// compareVersion orders by numeric version parts. For example, "3.4.5", "3.5.0" and
		// "3.10" count as at or above, and the default "" counts as below.
		// If mSoftVersion has been set to null (setSoftVersion accepts it), this line throws
		// NullPointerException.
		if(compareVersion(mSoftVersion, "3.4.5") >= 0)
			m345AboveDevice = true;
		else
			m345AboveDevice = false;
	}

	public String getLocalAddress() {
		return mStrLocalAddress;
	}

	public void setRecState(boolean mIsRecState) {
		this.mIsRecState = mIsRecState;
	}

	public boolean isAutomaticConnectState() {
		return mAutomaticConnectState;
	}

	public String getMac() {
		return mStrMac;
	}

	public void setRemoteChlMgr(boolean mIsRemoteChlMgr) {
		this.mIsRemoteChlMgr = mIsRemoteChlMgr;
	}

	public long getBackupTime() {
		return mBackupTime;
	}

	public String getPassword() {
		return mStrPassword;
	}

	public void setRemoteSysCfgAndMaintain(boolean mIsRemoteSysCfgAndMaintain) {
		this.mIsRemoteSysCfgAndMaintain = mIsRemoteSysCfgAndMaintain;
	}

	public int getChannel() {
		return mChannel;
	}

	public String getProductModel() {
		return mStrProductModel;
	}

	public void setScheduleMgr(boolean mIsScheduleMgr) {
		this.mIsScheduleMgr = mIsScheduleMgr;
	}

	public boolean isCheckState() {
		return mCheckState;
	}

	public String getServerAddress() {
		return mStrServerAddress;
	}

	public void setSecurityMgr(boolean mIsSecurityMgr) {
		this.mIsSecurityMgr = mIsSecurityMgr;
	}

	public String getCloudDownloadStatus() {
		return mCloudDownloadStatus;
	}

	public String getServerName() {
		return mStrServerName;
	}

	public void setKernelVersion(String mKernelVersion) {
		this.mKernelVersion = mKernelVersion;
	}

	public int getCloudStorageChlNum() {
		return mCloudStorageChlNum;
	}

	public String getUserName() {
		return mStrUserName;
	}

	public void setLocalAudioInputNum(int mLocalAudioInputNum) {
		this.mLocalAudioInputNum = mLocalAudioInputNum;
	}

	public boolean isCloudUpgradeState() {
		return mCloudUpgradeState;
	}

	public boolean isSupportAudioState() {
		return mSupportAudioState;
	}

	public void setLocalVideoInputNum(int mLocalVideoInputNum) {
		this.mLocalVideoInputNum = mLocalVideoInputNum;
	}

	public String getDataId() {
		return mDataId;
	}

	public boolean isSupportCloudStorage() {
		return mSupportCloudStorage;
	}

	/**
	 * Writes the public transient active field, which is lost on serialization and reads back as
	 * false.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Copy-on-write list: each add or remove copies the backing array, and iterators walk a
	 * snapshot. The list can be traversed while other threads remove finished entries without
	 * ConcurrentModificationException, but each change costs a full copy.
	 */
	public CopyOnWriteArrayList<ContentChannel> getDeleteContentChannelList() {
		return mDeleteContentChannelList;
	}

	public boolean isSupportColor() {
		return mSupportColor;
	}

	public void setMCUVersion(String mMCUVersion) {
		this.mMCUVersion = mMCUVersion;
	}

	public int getDeviceFrom() {
		return mDeviceFrom;
	}

	public boolean isSupportOpenDoor() {
		return mSupportOpenDoor;
	}

	public void setMaxShareNum(int mMaxShareNum) {
		this.mMaxShareNum = mMaxShareNum;
	}

	public boolean isSupportPTZ() {
		return mSupportPTZ;
	}

	public void setMd5Password(String mMd5Password) {
		this.mMd5Password = mMd5Password;
	}

	public int getDeviceID() {
		return mDeviceID;
	}

	public boolean isSupportPush2() {
		return mSupportPush2;
	}

	public void setModifyPassword(boolean mModifyPassword) {
		this.mModifyPassword = mModifyPassword;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public boolean isSupportTalkState() {
		return mSupportTalkState;
	}

	public void setNetDeviceType(int mNetDeviceType) {
		this.mNetDeviceType = mNetDeviceType;
	}

	public int getDeviceVersion() {
		return mDeviceVersion;
	}

	public int getTotalAlarmOutputChannelCount() {
		return mTotalAlarmOutputChannelCount;
	}

	public void setNetProductType(int mNetProductType) {
		this.mNetProductType = mNetProductType;
	}

	public String getErrMsg() {
		return mErrMsg;
	}

	public int getTotalAudioChannelCount() {
		return mTotalAudioChannelCount;
	}

	public void setNetProtocolVer(int mNetProtocolVer) {
		this.mNetProtocolVer = mNetProtocolVer;
	}

	public int getErrType() {
		return mErrType;
	}

	/** The Wi-Fi network the device was set up on ("" when it was not set up by the app). */
	public String getWlanName() {
		return mWlanName;
	}

	public void setWlanName(String wlanName) {
		mWlanName = wlanName == null ? "" : wlanName;
	}

	/** The country code of the device's region ("" when unknown). */
	public String getNationalityCode() {
		return mNationalityCode;
	}

	public void setNationalityCode(String nationalityCode) {
		mNationalityCode = nationalityCode == null ? "" : nationalityCode;
	}

	public int getTotalChannelCount() {
		return mTotalChannelCount;
	}

	public void setNetVideoInputNum(int mNetVideoInputNum) {
		this.mNetVideoInputNum = mNetVideoInputNum;
	}

	public ServerMessage.FaceListGroups getFaceGroupInfo() {
		return mFaceGroupInfo;
	}

	/**
	 * Appends all given entries in one call on the synchronized wrapper. Existing entries and
	 * duplicates are kept, so passing the same list twice doubles the contents, and a null
	 * argument throws NullPointerException.
	 */
	public void addAccountChannels(List<AccountChannel> mAccountChannelList2) {
		this.mAccountChannelList.addAll(mAccountChannelList2);
	}

	/**
	 * Keeps the caller's list reference instead of copying it, so later changes made through
	 * either reference are seen by both.
	 */
	public void setPlateLibraryInfo(List<ServerMessage.PlateLibraryInfo> mPlateLibraryInfo) {
		this.mPlateLibraryInfo = mPlateLibraryInfo;
	}
}
