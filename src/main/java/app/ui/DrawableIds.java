/*
 * Holds drawable resource ids as int constants on an abstract class, so they are read through the
 * class rather than an instance. Each is a static final int with a literal value, so Java copies
 * it into the code that reads it, and callers see a changed value only after they are recompiled.
 */
package app.ui;

/** Drawable resource ids. */
public abstract class DrawableIds {
    /**
     * ViewIds has fields with this name and with fast_scroller_handle that hold different values,
     * so the class qualifier decides which id is meant.
     */
    public static final int fast_scroller_bubble = 2131230891;
    public static final int fast_scroller_handle = 2131230892;
    public static final int notification_action_background = 2131231162;
    public static final int notification_bg = 2131231163;
    public static final int notification_bg_low = 2131231164;
    public static final int notification_bg_low_normal = 2131231165;
    public static final int notification_bg_low_pressed = 2131231166;
    public static final int notification_bg_normal = 2131231167;
    public static final int notification_bg_normal_pressed = 2131231168;
    public static final int notification_icon_background = 2131231169;
    public static final int notification_template_icon_bg = 2131231171;
    public static final int notification_template_icon_low_bg = 2131231172;
    public static final int notification_tile_bg = 2131231173;
    public static final int notify_panel_notification_icon_bg = 2131231174;
}
