package unnamed;

/**
 * Sizes of the app's layouts drawn to a design of 640 x 1136 px; callers scale them to the screen
 * (size * screenWidth / 640, or / 1136 along the long side).
 */
public class LayoutMetrics {
    /** Gap between two pictures of the full-screen pager, at a width of 640. */
    public static final int baseScale = 10;
    /** Side of the play mark drawn over a recording, at 1136. */
    public static final int playIconSize = 120;
    /** Height of the title bar and of the bottom tool bar, at 1136. */
    public static final int barHeight = 88;
    /** Taps this close to the top or bottom edge belong to the bars, not to the picture, at 1136. */
    public static final int tapMargin = 88;
}
