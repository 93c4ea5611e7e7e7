/*
 * Creates static f1.g_2 wrappers once, in the class initializer, around shared content singletons.
 * Each wrapper gets its own integer key and a false flag.
 */
package app.settings.ui;

public abstract class DialogPreviewComposables {
    public static final f1.g_2 descriptionFieldContent;
    public static final f1.g_2 cancelButtonContent;
    public static final f1.g_2 saveButtonContent;

    static {
        SettingsPreviewContent settingsPreviewContent = SettingsPreviewContent.descriptionFieldPreview;
        // descriptionFieldPreview is variant 0 of SettingsPreviewContent, which draws the
        // set_description_field_label text.
        descriptionFieldContent = new f1.g_2(-2140561130, settingsPreviewContent, false);
        ButtonContent buttonContent = ButtonContent.cancelButton;
        cancelButtonContent = new f1.g_2(-253670179, buttonContent, false);
        ButtonContent buttonContent2 = ButtonContent.saveButton;
        saveButtonContent = new f1.g_2(4406164, buttonContent2, false);
        SettingsPreviewContent settingsPreviewContent2 = SettingsPreviewContent.tripDialogPreview;
        // tripDialogPreview is variant 1, the TextInputDialog with sample text.
        new f1.g_2(910055651, settingsPreviewContent2, false);
    }
}
