package unnamed;

import java.util.ArrayList;

/**
 * What a window's menu (VideoMenuPopupWindow, LandVideoMenuPopup) asks of the live view: the
 * selected window's device, channel and video type, snapshot, record, clarity (the list, the
 * custom rates and the choice), fish-eye display, talk state, the window layout, audio, close all,
 * and the landscape device picker's choices.
 */
public interface MenuListener {
    void onCapture();

    void showTip(String tip);

    void onDisplayItemSelected(int mode);

    DeviceInfo2 getDeviceItem();

    int getChannelIndex();

    void onDomainSelected(String serverAddress, int channel, int windowIndex);

    ArrayList<ChannelInfo> getChannels(String serverAddress);

    int getScreenCount();

    void onFishEyeModeChanged(int renderModel, boolean cruise);

    /** The height the menus' panels get under the windows. */
    int getDisplayMode();

    void onFishEyeShown();

    void onRateChanged(int frameRate, int bitrate);

    void onAddDevice();

    void onResolutionChanged(int index, String label);

    void onChannelsSelected(ArrayList<ChannelInfo> channels, int mode, String serverAddress);

    void onFishEyeDismissed();

    void onTalkStateChanged(ServerBase server, int windowIndex, boolean state);

    void onAudioClick();

    VideoSizeInfo getVideoSize();

    ArrayList<ClarityItem> getRateList();

    void onCloseAllClick();

    CustomRateConfig getCurrentRate();

    void onPageChanged(boolean isNext);

    void onRecord();

    /** The landscape device picker closed. */
    void onPresetPopupClose();

    /** The device picker's "whole device" switch changed. */
    void onPresetModeChanged(boolean wholeDevice);

    /** 1: live video. */
    int getVideoType();

    /** The PTZ speed the live view asks for; 0: the panel's own. */
    int getPanMode();
}
