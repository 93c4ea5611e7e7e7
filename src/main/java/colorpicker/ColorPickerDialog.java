package colorpicker;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.DialogActionListener;

import app.notifications.TaggedHolder;

/**
 * The colour picker of the car detail screen. OK hands the picked colour to
 * component/DialogActionListener, which reads colorPicker.getColor() and gives it back through
 * callback (its value holds the screen's click listener).
 */
public final class ColorPickerDialog {
    public final Context context;
    public final ColorPickerView colorPicker;
    public final TaggedHolder callback;

    public ColorPickerDialog(Context context, int color, TaggedHolder callback) {
        this.context = context;
        this.callback = callback;
        this.colorPicker = new ColorPickerView(context, color);
    }

    public final void show() {
        new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog)
                .setTitle(R.string.pick_color)
                .setView(colorPicker)
                // DialogActionListener reads every mode above 4 as the colour picker.
                .setPositiveButton(R.string.ok, new DialogActionListener(this, 5))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
