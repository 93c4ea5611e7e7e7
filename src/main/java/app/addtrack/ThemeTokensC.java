/*
 * Two shared f1.g_2 values, built once at class initialization from fixed ints and
 * AddTrackComposable fields.
 */
package app.addtrack;

public abstract class ThemeTokensC {

    public static final f1.g_2 dialogColorKey;
    public static final f1.g_2 dialogTextKey;

    static {
        dialogColorKey = new f1.g_2(-1228776611, AddTrackComposable.workHoursLabel, false);
        dialogTextKey = new f1.g_2(-1458701315, AddTrackComposable.backIconFallback, false);
    }
}
