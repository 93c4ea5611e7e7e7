/*
 * Shows a help tour from a bundled HTML asset in a WebView, using the Spanish page when the device
 * language starts with "es". The "show_home_menu_item" extra, true when absent, sets showHomeItem.
 * That flag picks the custom up indicator and decides what leaving does: when it is false, back or
 * up first launches DefaultAccountActivity and then finishes; when it is true, the activity just
 * finishes. The layout's first button and divider are hidden, and the second button is labelled OK
 * and gets backListener.
 */
package com.synovia.mycartracks.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.ActionBarHelper;

import java.util.Locale;

import app.ui.listeners.ClickDispatcher;

@Deprecated
public class TourActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;
    public boolean showHomeItem;

    @Override
    public final void onBackPressed() {
        // If DefaultAccountActivity is already in the task, CLEAR_TOP closes the activities above
        // it rather than stacking another copy on top. finish() runs in both cases.
        if (!showHomeItem) {
            Intent summaryActivityIntent = new Intent(this, DefaultAccountActivity.class);
            summaryActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            summaryActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(summaryActivityIntent);
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);
        setTitle(R.string.tour);

        Intent intent = getIntent();
        showHomeItem = intent.getBooleanExtra("show_home_menu_item", true);

        ActionBar actionBar = getSupportActionBar();
        actionBar.show();
        // The up arrow is always enabled; only the custom ic_up drawable depends on showHomeItem.
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (showHomeItem) {
            Drawable actionBarHelper = ActionBarHelper.create(R.xml.ic_up, this);
            getSupportActionBar().setHomeAsUpIndicator(actionBarHelper);
        }

        setContentView(R.layout.a_tour);

        WebView webView = (WebView) findViewById(R.id.welcome_web);
        Locale locale = getResources().getConfiguration().locale;
        if (locale.getLanguage().startsWith("es")) {
            webView.loadUrl("file:///android_asset/tour-es.html");
        } else {
            webView.loadUrl("file:///android_asset/tour.html");
        }

        Button button1 = (Button) findViewById(R.id.button1);
        button1.setVisibility(View.GONE);
        View divider = findViewById(R.id.divider);
        divider.setVisibility(View.GONE);

        Button button2 = (Button) findViewById(R.id.button2);
        button2.setText(R.string.ok);
        button2.setOnClickListener(backListener);
    }

    /**
     * Initialised during construction, so it already exists when onCreate assigns it to the OK
     * button.
     */
    public final ClickDispatcher backListener = new ClickDispatcher(this, 3);

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Re-enables the up arrow whenever the menu is built, but only in the showHomeItem case.
        if (showHomeItem) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tour_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Going up behaves like the back button, so the override above decides whether
                // DefaultAccountActivity is launched.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
