package unnamed;

import org.dom4j.Element;

/**
 * The colour ranges an IP camera's web service reports (GET /GetImageConfig): the highest
 * brightness, contrast, saturation and hue, each the max attribute of its element
 * ({@code <bright min="0" max="100">50</bright>}); 0 where the reply has none.
 */
public class ImageConfigData {
    public int maxBrightness;
    public int maxContrast;
    public int maxSaturation;
    public int maxHue;

    public static ImageConfigData parse(String xml) {
        ImageConfigData data = new ImageConfigData();
        CameraColorInfo info = CameraColorInfo.parseFlex(xml);
        if (info.brightness != -1) {
            data.maxBrightness = info.brightnessMax;
        }
        if (info.contrast != -1) {
            data.maxContrast = info.contrastMax;
        }
        if (info.saturation != -1) {
            data.maxSaturation = info.saturationMax;
        }
        if (info.hue != -1) {
            data.maxHue = info.hueMax;
        }
        return data;
    }
}
