/*
 * Builds the settings from an image-configuration XML reply by finding the first chl element at
 * any depth and reading one child element per setting. A setting's trimmed text is the current
 * value, and its default, min and max attributes fill the matching fields. The switch-and-level
 * settings (sharpen, WDR, denoise) go through level(), which fills a six-slot array that parse
 * copies into fields. Switch texts become 1 for "true", 0 for any other text and -1 when absent.
 * Missing or unparseable numbers fall back to -1, except the colour bounds, which fall back to 0
 * and 255.
 */
package unnamed;

import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The picture settings of a camera channel as its image configuration (GetImageConfigEx) reports
 * them: colour, mirror and flip, white balance, sharpen, wide dynamic range, noise reduction,
 * image shift, backlight compensation, smart IR and the IR mode, each with the device's default.
 * A number the device does not report is -1, a text null. The config views (DevImageConfigView,
 * DevIRConfigView) name a switch "...Switch", a level "...Value" and a default "...Default" or
 * "original...": their accessors below read and write the same fields.
 */
public class CameraColorInfo {
    /**
     * Stays empty when the reply has no chl element; otherwise it holds the id attribute with its
     * braces stripped.
     */
    public String channelId = "";

    public int brightness = -1, contrast = -1, saturation = -1, hue = -1;
    public int defaultBrightness = -1, defaultContrast = -1, defaultSaturation = -1, defaultHue = -1;
    /**
     * These bounds are also the fallbacks parse uses when a colour element has no usable min or
     * max attribute.
     */
    public int brightnessMin = 0, contrastMin = 0, saturationMin = 0, hueMin = 0;
    public int brightnessMax = 255, contrastMax = 255, saturationMax = 255, hueMax = 255;

    public int mirror = -1, defaultMirror = -1, flip = -1, defaultFlip = -1;

    public String whiteBalance, defaultWhiteBalance;
    public ArrayList<String> whiteBalanceModeList;
    public int balanceRed = -1, defaultBalanceRed = -1, balanceBlue = -1, defaultBalanceBlue = -1;

    // switches (1 on, 0 off) and levels
    public int sharpen = -1, defaultSharpen = -1, sharpenLevel = -1, defaultSharpenLevel = -1;
    /**
     * Unlike the colour bounds, the level bounds stay -1 when the device gives no min or max.
     */
    public int sharpenMin = -1, sharpenMax = -1;
    public int wdr = -1, defaultWdr = -1, wdrLevel = -1, defaultWdrLevel = -1, wdrMin = -1, wdrMax = -1;
    public int denoise = -1, defaultDenoise = -1, denoiseLevel = -1, defaultDenoiseLevel = -1;
    public int denoiseMin = -1, denoiseMax = -1;
    public int shift = -1, defaultShift = -1, shiftMin = -1, shiftMax = -1;

    /**
     * Null when the reply has no backlightCompensation element, or no mode or HWDRLevel inside it.
     */
    public String blcMode, defaultBlcMode, blcLevel, defaultBlcLevel;
    /**
     * Null when the list element is missing or its text is empty; see list().
     */
    public ArrayList<String> blcModeList, hwdrLevelList;

    public int smartIr = -1, defaultSmartIr = -1, smartIrLevel = -1, defaultSmartIrLevel = -1;
    public String irMode, defaultIrMode;

    /** The settings of an IP camera's reply. */
    public static CameraColorInfo parseFlex(String xml) {
        // Both entry points read the reply through the same parse, so either kind of reply fills
        // the same fields.
        return parse(xml);
    }

    /** The settings of an NVR channel's reply. */
    public static CameraColorInfo parseIpc(String xml) {
        return parse(xml);
    }

    private static CameraColorInfo parse(String xml) {
        CameraColorInfo info = new CameraColorInfo();
        // If readXml gives null or no chl element exists, find returns null and the object keeps
        // every field's initial value.
        Element chl = find(ServerCommon.readXml(xml), "chl");
        if (chl == null) {
            return info;
        }
        String id = chl.attributeValue("id", "");
        // For example an id "{x}" becomes "x"; an element without an id gives "".
        info.channelId = id.replace("{", "").replace("}", "");
        // e is reused for each later setting, assigned inside each if condition.
        Element e = chl.element("bright");
        if (e != null) {
            info.brightness = num(e.getTextTrim());
            info.defaultBrightness = num(e.attributeValue("default"));
            // A min attribute such as "abc" fails Integer.parseInt, so the bound falls back to 0
            // rather than -1.
            info.brightnessMin = num(e.attributeValue("min"), 0);
            info.brightnessMax = num(e.attributeValue("max"), 255);
        }
        if ((e = chl.element("contrast")) != null) {
            info.contrast = num(e.getTextTrim());
            info.defaultContrast = num(e.attributeValue("default"));
            info.contrastMin = num(e.attributeValue("min"), 0);
            info.contrastMax = num(e.attributeValue("max"), 255);
        }
        if ((e = chl.element("saturation")) != null) {
            info.saturation = num(e.getTextTrim());
            info.defaultSaturation = num(e.attributeValue("default"));
            info.saturationMin = num(e.attributeValue("min"), 0);
            info.saturationMax = num(e.attributeValue("max"), 255);
        }
        if ((e = chl.element("hue")) != null) {
            info.hue = num(e.getTextTrim());
            info.defaultHue = num(e.attributeValue("default"));
            info.hueMin = num(e.attributeValue("min"), 0);
            info.hueMax = num(e.attributeValue("max"), 255);
        }
        if ((e = chl.element("mirrorSwitch")) != null) {
            // bool compares case-sensitively with "true", so "True" gives 0 and an empty text
            // gives -1.
            info.mirror = bool(e.getTextTrim());
            info.defaultMirror = bool(e.attributeValue("default"));
        }
        if ((e = chl.element("flipSwitch")) != null) {
            info.flip = bool(e.getTextTrim());
            info.defaultFlip = bool(e.attributeValue("default"));
        }
        if ((e = chl.element("whiteBalance")) != null) {
            Element mode = e.element("mode");
            if (mode != null) {
                info.whiteBalance = mode.getTextTrim();
                info.defaultWhiteBalance = mode.attributeValue("default");
            }
            // The comma-separated text is split as is, so "auto, manual" keeps the leading space
            // of " manual".
            info.whiteBalanceModeList = list(e.element("modeList"));
            Element red = e.element("red");
            if (red != null) {
                info.balanceRed = num(red.getTextTrim());
                info.defaultBalanceRed = num(red.attributeValue("default"));
            }
            Element blue = e.element("blue");
            if (blue != null) {
                info.balanceBlue = num(blue.getTextTrim());
                info.defaultBalanceBlue = num(blue.attributeValue("default"));
            }
        }
        // level returns six -1 values when the element is absent, so these fields are always
        // assigned, unlike the settings inside if blocks.
        int[] sharpen = level(chl.element("sharpen"));
        info.sharpen = sharpen[0];
        info.defaultSharpen = sharpen[1];
        info.sharpenLevel = sharpen[2];
        info.defaultSharpenLevel = sharpen[3];
        info.sharpenMin = sharpen[4];
        info.sharpenMax = sharpen[5];
        int[] wdr = level(chl.element("WDR"));
        info.wdr = wdr[0];
        info.defaultWdr = wdr[1];
        info.wdrLevel = wdr[2];
        info.defaultWdrLevel = wdr[3];
        info.wdrMin = wdr[4];
        info.wdrMax = wdr[5];
        int[] denoise = level(chl.element("denoise"));
        info.denoise = denoise[0];
        info.defaultDenoise = denoise[1];
        info.denoiseLevel = denoise[2];
        info.defaultDenoiseLevel = denoise[3];
        info.denoiseMin = denoise[4];
        info.denoiseMax = denoise[5];
        if ((e = chl.element("imageShift")) != null) {
            info.shift = num(e.getTextTrim());
            info.defaultShift = num(e.attributeValue("default"));
            // The shift bounds fall back to -1, not to 0 and 255 as the colour bounds do.
            info.shiftMin = num(e.attributeValue("min"));
            info.shiftMax = num(e.attributeValue("max"));
        }
        if ((e = chl.element("backlightCompensation")) != null) {
            Element mode = e.element("mode");
            if (mode != null) {
                info.blcMode = mode.getTextTrim();
                info.defaultBlcMode = mode.attributeValue("default");
            }
            // The HWDR level is kept as text, not parsed as a number.
            Element level = e.element("HWDRLevel");
            if (level != null) {
                info.blcLevel = level.getTextTrim();
                info.defaultBlcLevel = level.attributeValue("default");
            }
            info.blcModeList = list(e.element("modeList"));
            info.hwdrLevelList = list(e.element("levelList"));
        }
        if ((e = chl.element("smartIR")) != null) {
            Element on = e.element("switch");
            if (on != null) {
                info.smartIr = bool(on.getTextTrim());
                info.defaultSmartIr = bool(on.attributeValue("default"));
            }
            Element level = e.element("level");
            if (level != null) {
                info.smartIrLevel = num(level.getTextTrim());
                info.defaultSmartIrLevel = num(level.attributeValue("default"));
            }
        }
        // Element names are matched case-sensitively, so this needs the capitalised name exactly.
        if ((e = chl.element("InfraredMode")) != null) {
            info.irMode = e.getTextTrim();
            info.defaultIrMode = e.attributeValue("default");
        }
        return info;
    }

    /** switch, its default, value, its default, min, max of an element like sharpen. */
    private static int[] level(Element e) {
        // Slots in order: switch, switch default, value, value default, min, max; each stays -1
        // when its source is missing.
        int[] values = {-1, -1, -1, -1, -1, -1};
        if (e == null) {
            return values;
        }
        Element on = e.element("switch");
        if (on != null) {
            values[0] = bool(on.getTextTrim());
            values[1] = bool(on.attributeValue("default"));
        }
        Element value = e.element("value");
        if (value != null) {
            values[2] = num(value.getTextTrim());
            values[3] = num(value.attributeValue("default"));
            values[4] = num(value.attributeValue("min"));
            values[5] = num(value.attributeValue("max"));
        }
        return values;
    }

    private static Element find(Element root, String name) {
        // The root's own name is checked first, so a reply whose root is chl returns itself;
        // children are then searched depth-first and the first match wins.
        if (root == null || name.equals(root.getName())) {
            return root;
        }
        for (Iterator<Element> it = root.elementIterator(); it.hasNext(); ) {
            Element found = find(it.next(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ArrayList<String> list(Element e) {
        // Items come from splitting the trimmed text on commas; "a,,b" gives three items, the
        // middle one empty.
        return e == null || e.getTextTrim().isEmpty() ? null : new ArrayList<>(Arrays.asList(e.getTextTrim().split(",")));
    }

    private static int bool(String text) {
        // Null or empty text gives -1, "true" gives 1 and any other text gives 0.
        return text == null || text.isEmpty() ? -1 : "true".equals(text) ? 1 : 0;
    }

    private static int num(String text) {
        return num(text, -1);
    }

    private static int num(String text, int otherwise) {
        try {
            // The text is trimmed before parsing, so " 12 " gives 12, while "12.5" gives the
            // fallback.
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // the names of DevImageConfigView
    public int getSharpenSwitch() { return sharpen; }
    /**
     * Setters change only the current value; the default fields keep what the device reported, so
     * the Default getters still return the device's values after an edit.
     */
    public void setSharpenSwitch(int value) { sharpen = value; }
    public int getSharpenSwitchDefault() { return defaultSharpen; }
    public int getSharpenValue() { return sharpenLevel; }
    public void setSharpenValue(int value) { sharpenLevel = value; }
    public int getSharpenDefault() { return defaultSharpenLevel; }
    public int getWdrSwitch() { return wdr; }
    public void setWdrSwitch(int value) { wdr = value; }
    public int getWdrSwitchDefault() { return defaultWdr; }
    public int getWdrValue() { return wdrLevel; }
    public void setWdrValue(int value) { wdrLevel = value; }
    public int getWdrDefault() { return defaultWdrLevel; }
    public int getDenoiseSwitch() { return denoise; }
    public void setDenoiseSwitch(int value) { denoise = value; }
    public int getDenoiseSwitchDefault() { return defaultDenoise; }
    public int getDenoiseValue() { return denoiseLevel; }
    public void setDenoiseValue(int value) { denoiseLevel = value; }
    public int getDenoiseDefault() { return defaultDenoiseLevel; }
    public int getShiftValue() { return shift; }
    public void setShiftValue(int value) { shift = value; }
    public int getShiftDefault() { return defaultShift; }
    /**
     * Only the default BLC mode has an accessor here; the current mode is reached through the
     * blcMode field.
     */
    public String getBlcModeDefault() { return defaultBlcMode; }
    /**
     * The view's HWDR level is the backlight-compensation level, read and written as text.
     */
    public String getHwdrLevel() { return blcLevel; }
    public void setHwdrLevel(String value) { blcLevel = value; }
    public String getHwdrLevelDefault() { return defaultBlcLevel; }

    // the names of DevIRConfigView
    public int getSmartIrSwitch() { return smartIr; }
    /**
     * These setters write the same current-value fields parse fills from the smartIR and
     * InfraredMode elements.
     */
    public void setSmartIrSwitch(int value) { smartIr = value; }
    public String getInfraredMode() { return irMode; }
    public void setInfraredMode(String value) { irMode = value; }
    /**
     * The "original" getters return the device's defaults, not the values before the last edit.
     */
    public int getOriginalSmartIrSwitch() { return defaultSmartIr; }
    public int getOriginalSmartIrLevel() { return defaultSmartIrLevel; }
    public String getOriginalInfraredMode() { return defaultIrMode; }
}
