/*
 * Creates static f1.g_2 wrappers once, at class initialization, around the settings icon preview
 * and a ButtonContent singleton, each under its own key.
 */
package app.settings.ui;

public abstract class IconPreviewComposables {
    public static final f1.g_2 iconPreviewContent;
    public static final f1.g_2 lightIconPreviewContent;
    public static final f1.g_2 rtlIconPreviewContent;

    static {
        SettingsPreviewContent settingsPreviewContent = SettingsPreviewContent.settingsIconPreview2;
        // settingsIconPreview2 is variant 3, which draws the same settings icon at size 18 as the
        // other icon variants.
        iconPreviewContent = new f1.g_2(5905854, settingsPreviewContent, false);
        SettingsPreviewContent settingsPreviewContent2 = SettingsPreviewContent.settingsIconPreview;
        lightIconPreviewContent = new f1.g_2(-515175435, settingsPreviewContent2, false);
        ButtonContent buttonContent = ButtonContent.workHoursButton;
        rtlIconPreviewContent = new f1.g_2(1960987171, buttonContent, false);
    }
}
