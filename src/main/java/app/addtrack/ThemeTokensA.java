/*
 * Holds sixteen shared f1.g_2 values created once at class initialization. Each is built from a
 * fixed int, a field of AddTrackComposable or AddTrackButtonContent, and false. The field names do
 * not describe what they wrap: primaryColorKey wraps AddTrackComposable.titleLabel and
 * errorColorKey wraps AddTrackButtonContent.OK_TEXT_BUTTON, so pick by the wrapped value.
 */
package app.addtrack;

/**
 * Abstract and not instantiated in this code; only its static fields are used.
 */
public abstract class ThemeTokensA {

    public static final f1.g_2 primaryColorKey;
    public static final f1.g_2 onPrimaryColorKey;
    public static final f1.g_2 surfaceColorKey;
    public static final f1.g_2 onSurfaceColorKey;
    public static final f1.g_2 secondaryColorKey;
    public static final f1.g_2 onSecondaryColorKey;
    public static final f1.g_2 titleTextKey;
    public static final f1.g_2 bodyTextKey;
    public static final f1.g_2 labelTextKey;
    public static final f1.g_2 captionTextKey;
    public static final f1.g_2 errorColorKey;
    public static final f1.g_2 outlineColorKey;
    public static final f1.g_2 backgroundColorKey;
    public static final f1.g_2 onBackgroundColorKey;
    public static final f1.g_2 dividerColorKey;
    public static final f1.g_2 shapeKey;

    static {
        primaryColorKey = new f1.g_2(-601358813, AddTrackComposable.titleLabel, false);
        onPrimaryColorKey = new f1.g_2(-826206525, AddTrackComposable.backButton, false);
        surfaceColorKey = new f1.g_2(-392501968, AddTrackComposable.createButton, false);
        onSurfaceColorKey = new f1.g_2(515263808, AddTrackComposable.startAddressLabel, false);
        secondaryColorKey = new f1.g_2(-1706725513, AddTrackComposable.endAddressLabel, false);
        onSecondaryColorKey = new f1.g_2(-1966553032, AddTrackComposable.descriptionLabel, false);
        titleTextKey = new f1.g_2(1944543098, AddTrackButtonContent.CALCULATE_ROUTE_BUTTON, false);
        bodyTextKey = new f1.g_2(1988180860, AddTrackButtonContent.REVERSE_ROUTE_BUTTON, false);
        labelTextKey = new f1.g_2(1494311067, AddTrackButtonContent.OK_TEXT_BUTTON_ALT, false);
        captionTextKey = new f1.g_2(833416093, AddTrackButtonContent.CANCEL_TEXT_BUTTON_ALT, false);
        errorColorKey = new f1.g_2(-1847678104, AddTrackButtonContent.OK_TEXT_BUTTON, false);
        outlineColorKey = new f1.g_2(-1038825690, AddTrackButtonContent.CANCEL_TEXT_BUTTON, false);
        backgroundColorKey = new f1.g_2(-1681518591, AddTrackComposable.startTimeLabel, false);
        onBackgroundColorKey = new f1.g_2(1436623145, AddTrackButtonContent.YES_TEXT_BUTTON, false);
        dividerColorKey = new f1.g_2(-2049491737, AddTrackButtonContent.NO_TEXT_BUTTON, false);
        shapeKey = new f1.g_2(-140274783, AddTrackComposable.recalculateWarningLabel, false);
    }
}
