/*
 * Holds view resource ids as int constants on an abstract class, which cannot be instantiated
 * directly and is used only for its static fields. Each value is distinct within the class, and
 * the values rise in the same order as the alphabetically sorted names. As compile-time constants
 * they are copied into the code that reads them, so callers see a changed value only after they
 * are recompiled.
 */
package app.ui;

/** View resource ids. */
public abstract class ViewIds {
    /**
     * The values are not consecutive: action_container and action_divider differ by two, not one,
     * so an id cannot be worked out by adding one to its neighbour.
     */
    public static final int action_container = 2131362239;
    public static final int action_divider = 2131362241;
    public static final int action_image = 2131362242;
    public static final int action_text = 2131362249;
    public static final int actions = 2131362251;
    public static final int adjacent = 2131362255;
    public static final int async = 2131362276;
    public static final int blocking = 2131362300;
    public static final int bottom = 2131362301;
    public static final int center = 2131362341;
    public static final int chronometer = 2131362354;
    public static final int end = 2131362453;
    public static final int fast_scroller_bar = 2131362575;
    /**
     * This field and fast_scroller_handle share their names with DrawableIds fields that hold
     * different values, so the class qualifier decides which id is meant.
     */
    public static final int fast_scroller_bubble = 2131362576;
    public static final int fast_scroller_handle = 2131362577;
    public static final int forever = 2131362592;
    public static final int icon = 2131362632;
    public static final int icon_group = 2131362634;
    public static final int info = 2131362644;
    public static final int italic = 2131362655;
    public static final int item_touch_helper_previous_elevation = 2131362662;
    public static final int left = 2131362673;
    public static final int line1 = 2131362790;
    public static final int line3 = 2131362791;
    public static final int none = 2131363017;
    public static final int normal = 2131363018;
    public static final int notification_background = 2131363020;
    public static final int notification_main_column = 2131363021;
    public static final int notification_main_column_container = 2131363022;
    public static final int right = 2131363119;
    public static final int right_icon = 2131363121;
    public static final int right_side = 2131363122;
    public static final int start = 2131363195;
    public static final int tag_transition_group = 2131363263;
    public static final int tag_unhandled_key_event_manager = 2131363264;
    public static final int tag_unhandled_key_listeners = 2131363265;
    public static final int text = 2131363268;
    public static final int text2 = 2131363269;
    public static final int time = 2131363285;
    public static final int title = 2131363286;
    public static final int top = 2131363291;
}
