/*
 * Creates two static f1.g_2 wrappers at class initialization, around the icon preview singletons
 * for variants 5 and 4.
 */
package app.settings.ui;

public abstract class TripPreviewComposables {
    public static final f1.g_2 tripPreviewLightContent;
    public static final f1.g_2 tripPreviewDarkContent;

    static {
        SettingsPreviewContent settingsPreviewContent = SettingsPreviewContent.settingsIconPreview4;
        // settingsIconPreview4 is variant 5, which falls into the default icon branch.
        // settingsIconPreview3 is variant 4. Both draw the same icon.
        tripPreviewLightContent = new f1.g_2(1449942855, settingsPreviewContent, false);
        SettingsPreviewContent settingsPreviewContent2 = SettingsPreviewContent.settingsIconPreview3;
        tripPreviewDarkContent = new f1.g_2(-513158978, settingsPreviewContent2, false);
    }
}
