package unnamed;

/**
 * Scale of layout margins given in the 1136-unit design height.
 */
public class DisplayScale {
    public static int scale = 100;
}
