/*
 * Holds one row's title, subtitle, three buttons and icon so each is looked up only once.
 */
package app.ui.listeners;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {

    public TextView titleView, subtitleView;
    public Button primaryButton, secondaryButton, tertiaryButton;
    public ImageView iconView;

}
