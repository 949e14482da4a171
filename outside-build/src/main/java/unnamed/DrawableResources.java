/*
 * Holds integer resource IDs for focus-state drawables as compile-time constants that are
 * referenced by name.
 */
package unnamed;

public final class DrawableResources {

    public static final int view_focus_shadow = 0x7f0807f6;

    public static final int view_focus_shadow_bord = 0x7f0807f7;

    public static final int view_focus_shadow_rectangle = 0x7f0807f8;

    public static final int view_focus_text = 0x7f0807f9;

    public static final int view_focus_text_bord = 0x7f0807fa;

}
