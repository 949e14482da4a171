package unnamed;

import com.beldevo.configure.ComboBaseItem;

import java.util.ArrayList;

/**
 * The choices of the custom clarity: frame rates and bitrates the channel offers, its resolution
 * and the frame rate and bitrate it runs at now.
 */
public class CustomRateConfig {
    public ArrayList<ComboBaseItem> frameRates = new ArrayList<>();
    public ArrayList<ComboBaseItem> bitrates = new ArrayList<>();
    public String resolution = "";
    public int frameRate;
    public int bitrate;

    public void setFrameRates(ArrayList<ComboBaseItem> items) {
        frameRates = items;
    }

    public void setResolution(String text) {
        resolution = text;
    }

    public void setFrameRate(int value) {
        frameRate = value;
    }

    public void setBitrates(ArrayList<ComboBaseItem> items) {
        bitrates = items;
    }

    public void setBitrate(int value) {
        bitrate = value;
    }
}
