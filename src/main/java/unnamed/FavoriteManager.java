package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The favorite groups of channels, read from the favorites file (filesPath/favorites.json: an
 * array of {"name", "channels": [{"address", "name", "channel"}]}), and which group plays now.
 */
public class FavoriteManager {
    public static final FavoriteManager INSTANCE = new FavoriteManager();
    public static final String FILE_NAME = "favorites.json";

    private int playingIndex = -1;

    /** The groups; with singleDevice only those whose channels come from one device. */
    public List<FavoriteGroup> getGroups(boolean singleDevice) {
        List<FavoriteGroup> groups = load();
        if (!singleDevice) {
            return groups;
        }
        List<FavoriteGroup> single = new ArrayList<>();
        for (FavoriteGroup group : groups) {
            if (group.deviceCount <= 1) {
                single.add(group);
            }
        }
        return single;
    }

    /** The group at index of all groups, an empty group past the end. */
    public FavoriteGroup getGroup(int index, boolean reload) {
        List<FavoriteGroup> groups = load();
        return index >= 0 && index < groups.size() ? groups.get(index) : new FavoriteGroup();
    }

    /** The number of groups. */
    public int getGroupCount() {
        return load().size();
    }

    /** True when no group (of one device, with singleDevice) has a channel. */
    public boolean hasNoChannels(boolean singleDevice) {
        for (FavoriteGroup group : getGroups(singleDevice)) {
            if (!group.channels.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The group found playing by the last search, -1 when none. */
    public int getPlayingIndex() {
        return playingIndex;
    }

    /** Forgets the group found playing. */
    public void clearPlayingIndex() {
        playingIndex = -1;
    }

    /**
     * The index of the group whose channels are exactly the playing ones, -1 when none is (and
     * remembers it as the group playing).
     */
    public int findPlayingGroup(List<ChannelInfo> playing, boolean searchNext) {
        HashSet<String> keys = new HashSet<>();
        for (ChannelInfo channel : playing) {
            keys.add(channel.m_strServerAddress + "#" + channel.m_iChannel);
        }
        List<FavoriteGroup> groups = load();
        for (int index = 0; index < groups.size(); index++) {
            HashSet<String> groupKeys = new HashSet<>();
            for (FavoriteChannel channel : groups.get(index).channels) {
                groupKeys.add(channel.m_strServerAddress + "#" + channel.m_iChannel);
            }
            if (!groupKeys.isEmpty() && groupKeys.equals(keys)) {
                playingIndex = index;
                return index;
            }
        }
        playingIndex = -1;
        return -1;
    }

    private List<FavoriteGroup> load() {
        List<FavoriteGroup> groups = new ArrayList<>();
        String text = FileUtils.readText(new File(GlobalUnit.filesPath, FILE_NAME).getAbsolutePath());
        if (text == null) {
            return groups;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                FavoriteGroup group = new FavoriteGroup();
                group.name = entry.optString("name");
                JSONArray channels = entry.optJSONArray("channels");
                HashSet<String> devices = new HashSet<>();
                for (int j = 0; channels != null && j < channels.length(); j++) {
                    JSONObject item = channels.getJSONObject(j);
                    FavoriteChannel channel = new FavoriteChannel();
                    channel.m_strServerAddress = item.optString("address");
                    channel.m_strServerName = item.optString("name");
                    channel.m_iChannel = item.optInt("channel");
                    group.channels.add(channel);
                    devices.add(channel.m_strServerAddress);
                }
                group.deviceCount = devices.size();
                groups.add(group);
            }
        } catch (JSONException e) {
            AppLog.e("FavoriteManager", "bad favorites file: " + e.getMessage());
        }
        return groups;
    }
}
