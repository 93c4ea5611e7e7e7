/*
 * Six more shared f1.g_2 values, built once from fixed ints, AddTrackComposable or
 * AddTrackButtonContent fields, and false. ComposeContentLambda reads headerColorKey, which wraps
 * AddTrackComposable.backIconButton.
 */
package app.addtrack;

public abstract class ThemeTokensB {

    public static final f1.g_2 headerColorKey;
    public static final f1.g_2 headerTextKey;
    public static final f1.g_2 chipColorKey;
    public static final f1.g_2 chipTextKey;
    public static final f1.g_2 cardColorKey;
    public static final f1.g_2 cardTextKey;

    static {
        headerColorKey = new f1.g_2(-413962023, AddTrackComposable.backIconButton, false);
        headerTextKey = new f1.g_2(-246648918, AddTrackButtonContent.USE_MON_FRI_BUTTON, false);
        chipColorKey = new f1.g_2(-434541613, AddTrackButtonContent.USE_MON_SUN_BUTTON, false);
        chipTextKey = new f1.g_2(-1669123962, AddTrackButtonContent.PICK_TIME_BUTTON, false);
        cardColorKey = new f1.g_2(1704945439, AddTrackButtonContent.OK_DEFAULT_BUTTON, false);
        cardTextKey = new f1.g_2(-1432489567, AddTrackButtonContent.CANCEL_TEXT_BUTTON_SECOND, false);
    }
}
