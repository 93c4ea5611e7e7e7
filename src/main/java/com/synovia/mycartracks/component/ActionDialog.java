package com.synovia.mycartracks.component;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;

/**
 * Asks for a number of minutes and hands it to onActionSelected (a new location share, or the time
 * added to one). title heads the dialog; prefix (e.g. "Add") stands before the field and "minutes"
 * after it.
 */
public abstract class ActionDialog {
    public final Context context;
    public String title;
    public String prefix;

    public ActionDialog(Context context) {
        this.context = context;
    }

    public abstract void onActionSelected(int minutes);

    public final void show() {
        TextInputLayout inputLayout = new TextInputLayout(context);
        final EditText input = new TextInputEditText(inputLayout.getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputLayout.addView(input);
        if (prefix != null) {
            inputLayout.setPrefixText(prefix);
        }
        inputLayout.setSuffixText(context.getString(R.string.minutes));
        FrameLayout container = new FrameLayout(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(inputLayout);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setView(container);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            String text = input.getText().toString().trim();
            // An empty field or 0 adds nothing, so no request is sent.
            if (!TextUtils.isEmpty(text)) {
                int minutes;
                try {
                    minutes = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    return;
                }
                if (minutes > 0) {
                    onActionSelected(minutes);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
