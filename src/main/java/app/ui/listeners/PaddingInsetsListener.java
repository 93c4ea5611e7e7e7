/*
 * Keeps a view's bottom padding clear of system insets by adding the current inset bottom to a
 * fixed base padding each time insets are applied. The other three sides stay at their base
 * values.
 */
package app.ui.listeners;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public PaddingInsetsListener(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetCompat) {
        // 519: inset type mask
        int insetBottom = insetCompat.getInsets(519).bottom;
        // The base comes from the constructor, not from the view, so repeated passes do not stack:
        // base 16 with inset 48 gives 64 every time. The insets are returned unchanged.
        int bottomPadding = bottom + insetBottom;
        view.setPadding(left, top, right, bottomPadding);
        return insetCompat;
    }
}
