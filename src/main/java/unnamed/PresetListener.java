package unnamed;

import java.util.ArrayList;

/** What the device picker of the landscape menu (PresetPopup) asks of it and tells it. */
public interface PresetListener {
    void onClose();

    /** The channels of the device at serverAddress. */
    ArrayList<ChannelInfo> getChannels(String serverAddress);

    int getScreenCount();

    /** "Whole device" switched off: a device's channels are listed to pick one. */
    void onPresetModeOff();

    /** "Whole device" switched on: picking a device plays all its channels. */
    void onPresetModeOn();

    /** A channel picked: it plays in window windowIndex (-1: the selected window). */
    void onDomainSelected(String serverAddress, int channel, int windowIndex);

    /** The channels of a device, to fill the windows. */
    void onChannelsSelected(ArrayList<ChannelInfo> channels, int screenCount, String serverAddress);

    void onDeviceSelected(String dataId);

    void onRefresh();
}
