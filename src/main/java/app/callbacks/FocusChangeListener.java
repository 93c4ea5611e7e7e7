package app.callbacks;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Focus listener whose behavior depends on the mode: mode 0 shows the autocomplete dropdown on focus, mode 1 hides the keyboard once none of the fields has focus (the decompiled class also held the focus lambdas of Material's clear-text and dropdown end-icon delegates, which the library holds itself). */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;

    /**
     * The target's type must match the mode, or the cast in that mode throws.
     */
    public FocusChangeListener(Object target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0: {
                MileageCountryFragment fragment = (MileageCountryFragment) target;
                // Losing focus does nothing in this mode.
                if (hasFocus) {
                    fragment.countryDropdown.showDropDown();
                }
                break;
            }
            case 1: {
                EditText[] editTexts = (EditText[]) target;
                // If any field still has focus the keyboard stays open.
                for (EditText editText : editTexts) {
                    if (editText.hasFocus()) {
                        return;
                    }
                }
                // All fields lost focus — hide keyboard
                Context context = view.getContext();
                InputMethodManager imm = context.getSystemService(InputMethodManager.class);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
            }
        }
    }
}
