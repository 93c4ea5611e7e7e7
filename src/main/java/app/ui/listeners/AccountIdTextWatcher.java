package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * Account id input of AccountIdSettingsActivity: an id is made of capital letters and digits, so
 * typed letters are turned to capitals as they are entered.
 */
public final class AccountIdTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String upper = text.toUpperCase(Locale.ROOT);
        if (!text.equals(upper)) {
            s.replace(0, s.length(), upper);
        }
    }
}
