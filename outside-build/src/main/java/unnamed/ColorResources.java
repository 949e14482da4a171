/*
 * Holds integer resource IDs for named colors as compile-time constants. Code can refer to each
 * color entry by name. Each value is fixed and independent of the others.
 */
package unnamed;

public final class ColorResources {
    public static final int _transparent = 0x7f060000;

    public static final int almost_transparent = 0x7f060021;

    public static final int black = 0x7f060029;

    public static final int localplayer_color_bg_trans60 = 0x7f060181;

    public static final int localplayer_color_scale_text = 0x7f060182;

    public static final int purple_200 = 0x7f060208;

    public static final int purple_500 = 0x7f060209;

    public static final int purple_700 = 0x7f06020a;

    public static final int teal_200 = 0x7f060226;

    public static final int teal_700 = 0x7f060227;

    public static final int white = 0x7f0602b7;
}
