/*
 * Shows a one-time units message, with Yes and No buttons sharing one click listener. A boolean
 * "checkunits.checked" in the "checkunits" preference file records that the screen was handled.
 * When the flag is set, onResume goes straight to DefaultAccountActivity and finishes. Pressing
 * back sets the flag and moves on the same way.
 */
package com.synovia.mycartracks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synovia.mycartracks.R;

@Deprecated
public class DefaultUnitActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public TextView messageView;

    public final androidx.appcompat.app.c_2 buttonClickListener = new androidx.appcompat.app.c_2(this, 20);

    public static final int defaultValue = 0;

    @Override
    public final void onBackPressed() {
        // commit writes the flag synchronously, so it is stored before the activity finishes and
        // later launches skip this screen.
        this.prefs.edit().putBoolean("checkunits.checked", true).commit();
        this.openDefaultAccount();
        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);

        super.onCreate(savedInstanceState);

        this.setTitle(R.string.app_name);
        this.prefs = this.getSharedPreferences("checkunits", 0);
        this.getSupportActionBar().show();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setContentView(R.layout.a_default_unit);

        this.messageView = this.findViewById(R.id.a_default_unit_message);

        Button noButton = this.findViewById(R.id.button1);
        noButton.setText(R.string.no);
        noButton.setOnClickListener(this.buttonClickListener);
        Button yesButton = this.findViewById(R.id.button2);
        yesButton.setText(R.string.yes);
        yesButton.setOnClickListener(this.buttonClickListener);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.default_unit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override  // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override  // android.app.Activity
    public final void onResume() {
        super.onResume();
        // Checked on every resume, so returning after the flag is set forwards at once instead of
        // showing the message.
        if(this.prefs.getBoolean("checkunits.checked", false)) {
            this.openDefaultAccount();
            this.finish();
            return;
        }

        this.messageView.setText(Html.fromHtml(this.getString(R.string.check_units_message)));
    }

    /**
     * Both callers finish this activity right after calling this method.
     */
    public final void openDefaultAccount() {
        Intent intent = new Intent(this, DefaultAccountActivity.class);
        intent.setFlags(67108864);
        intent.addFlags(268435456);
        this.startActivity(intent);
    }
}
