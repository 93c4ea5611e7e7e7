/*
 * Shows a remove-account screen. The send button is handled by a ClickDispatcher built from this
 * activity and the value 1, and setStatusVisible shows or hides the status area.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.synovia.mycartracks.R;

import app.ui.listeners.ClickDispatcher;

public class RemoveAccountActivity extends BaseToolbarActivity {
    public static final int DEFAULT_MODE = 0;
    public SharedPreferences preferences;
    public LinearLayout statusView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.setTheme(R.style.MainTheme);
        super.setContentView(R.layout.a_remove_account);
        super.onCreate(savedInstanceState);
        this.setupToolbar(null, R.menu.remove_account_menu);
        this.setTitle(R.string.remove_account);
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        this.preferences = this.getSharedPreferences("com.synovia.mycartracks", 0);
        this.statusView = this.findViewById(R.id.a_remove_account_status);
        Button sendButton = this.findViewById(R.id.a_remove_account_send);
        sendButton.setOnClickListener(new ClickDispatcher(this, 1));
    }

    public final void setStatusVisible(boolean visible) {
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden status view also takes no layout
        // space.
        this.statusView.setVisibility(visible ? 0 : 8);
    }
}
