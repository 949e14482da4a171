package unnamed;

/** Paddings of list rows in pixels of a 640-pixel-wide design, scaled by the screen's side. */
public class LayoutMetrics {
    public static final int basePadding = 24;
    public static final int portraitPadding = 30;
    public static final int landscapePadding = 30;
    public static final int rowSpacing = 20;
}
