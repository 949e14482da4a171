package unnamed;

/** Screen measures that controls scale their sizes by, taken from GlobalUnit's screen size. */
public class DisplayUtil {
    public static int shortSide = Math.min(GlobalUnit.screenWidth, GlobalUnit.screenHeight);
    public static int longSide = Math.max(GlobalUnit.screenWidth, GlobalUnit.screenHeight);
    public static float titleTextSize = GlobalUnit.mediumTextSize;
    public static float selectedTextSize = GlobalUnit.normalTextSize;
}
