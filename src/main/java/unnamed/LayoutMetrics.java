package unnamed;

/**
 * Sizes of the app's layouts drawn to a design of 640 x 1136 px; callers scale them to the screen
 * (size * screenWidth / 640, or / 1136 along the long side).
 */
public class LayoutMetrics {
    /** Gap between two pictures of the full-screen pager, at a width of 640. */
    public static final int baseScale = 10;
    /** Drop-down field (DropView): the shadow under its list, at 1136. */
    public static final int dropShadowHeight = 10;
    /** Drop-down field: width of the arrow area that opens the list, at 640. */
    public static final int dropClickWidth = 60;
    /** Drop-down field: height of a list row, at 1136. */
    public static final int dropItemHeight = 60;
    /** Drop-down field: inset of the list and of the text, at 1136. */
    public static final int dropItemPadding = 10;
    /** Drop-down field: inset of the radar-style list, at 1136. */
    public static final int dropNarrowPadding = 10;
    /** Spinner dialog (DialogSpinner): row height, at 1136. */
    public static final int rowHeightBase = 80;
    /** Spinner dialog: spacing in landscape, at 640. */
    public static final int spacingWide = 12;
    /** Spinner dialog: spacing in portrait, at 640. */
    public static final int spacingNarrow = 10;
    /** Spinner dialog: side of the arrow, at 640. */
    public static final int arrowSizeBase = 20;
    /** Spinner dialog: inset of row text, at 640. */
    public static final int textMarginBase = 20;
    /** Spinner dialog: side of a row's check box, at 1136. */
    public static final int checkMarginBase = 40;
    /** Spinner dialog: side of the check-all button, at 1136. */
    public static final int buttonSizeBase = 40;
    /** QR viewfinder: length of a corner mark, at 640. */
    public static final int cornerBase = 60;
    /** Side of the play mark drawn over a recording, at 1136. */
    public static final int playIconSize = 120;
    /** Height of the title bar and of the bottom tool bar, at 1136. */
    public static final int barHeight = 88;
    /** Taps this close to the top or bottom edge belong to the bars, not to the picture, at 1136. */
    public static final int tapMargin = 88;
    /** Paddings of list rows, at a width of 640. */
    public static final int basePadding = 24;
    public static final int portraitPadding = 30;
    public static final int landscapePadding = 30;
    public static final int rowSpacing = 20;
}
