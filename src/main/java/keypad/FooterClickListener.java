package keypad;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter of the passcode field: only digits get through.
 */
public final class FooterClickListener implements InputFilter {

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder digits = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        // null keeps the source unchanged.
        return digits.length() == end - start ? null : digits;
    }
}
