package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Holder of the app-wide configuration in GlobalUnit.configStore: the live view's channels and
 * window count, kept in the default-channels file (filesPath + GlobalUnit.defaultChsBackupFile).
 */
public class ConfigStore {

    /** Writes the channels the windows play and the window count. */
    public void saveChannels(ArrayList<ChannelInfo> channels, int windowCount) {
        JSONArray array = new JSONArray();
        try {
            for (ChannelInfo channel : channels) {
                array.put(new JSONObject().put("address", channel.m_strServerAddress).put("name", channel.m_strServerName)
                        .put("channel", channel.m_iChannel).put("position", channel.m_iPosition));
            }
            JSONObject saved = new JSONObject().put("windowCount", windowCount).put("channels", array);
            FileUtils.writeText(path(), saved.toString());
        } catch (JSONException e) {
            AppLog.e("ConfigStore", "cannot save channels: " + e.getMessage());
        }
    }

    /**
     * Reads what saveChannels wrote into GlobalUnit's default channels and window count; without
     * the file there are no saved channels (one window), and a bad file leaves them as they are.
     */
    public void load() {
        String text = FileUtils.readText(path());
        if (text == null) {
            GlobalUnit.clearDefaultChannels();
            GlobalUnit.liveWindowCount = 1;
            return;
        }
        try {
            JSONObject saved = new JSONObject(text);
            JSONArray array = saved.getJSONArray("channels");
            ArrayList<ChannelInfo> channels = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ChannelInfo channel = new ChannelInfo();
                channel.m_strServerAddress = item.optString("address");
                channel.m_strServerName = item.optString("name");
                channel.m_iChannel = item.optInt("channel", -1);
                channel.m_iPosition = item.optInt("position");
                channel.m_bPlayStatus = true;
                channels.add(channel);
            }
            GlobalUnit.setDefaultChannelList(channels);
            GlobalUnit.liveWindowCount = saved.optInt("windowCount", GlobalUnit.liveWindowCount);
        } catch (JSONException e) {
            AppLog.e("ConfigStore", "bad channels file: " + e.getMessage());
        }
    }

    private static String path() {
        return GlobalUnit.filesPath + GlobalUnit.defaultChsBackupFile;
    }
}
