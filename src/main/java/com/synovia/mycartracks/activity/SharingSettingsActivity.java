/*
 * Builds the sharing settings screen. onCreate styles the action bar and list, points the
 * PreferenceManager at the named file in private mode, registers a PreferenceChangeHandler and
 * then inflates the sharing preferences XML. onDestroy unregisters that same handler, and the home
 * button navigates back.
 */
package com.synovia.mycartracks.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AppCompatPreferenceActivity;

import app.settings.PreferenceChangeHandler;
import compat.ApiFeatures;

/**
 * Framework preference screen for sharing options, backed by the "com.synovia.mycartracks"
 * preferences file.
 */
public class SharingSettingsActivity extends AppCompatPreferenceActivity {
    public PreferenceChangeHandler preferenceChangeListener;

    @Override
    public void onCreate(Bundle instance) {
        super.setTheme(R.style.MainTheme);
        super.onCreate(instance);
        this.setTitle(R.string.settings);

        this.getSupportActionBar().show();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (this.getSupportActionBar() != null)
            this.getSupportActionBar().setElevation(0.0F);

        // The list's parent loses its padding so preference rows span the full screen width.
        getListView().setBackgroundColor(getResources().getColor(R.color.white));
        ((ViewGroup) getListView().getParent()).setPadding(0,0,0,0);

        ApiFeatures apiFeatures = ApiFeatures.getInstance();
        // 3 is AudioManager.STREAM_MUSIC and Integer.MIN_VALUE is
        // AudioManager.USE_DEFAULT_STREAM_TYPE, so volume keys control the music stream only when
        // text-to-speech is available.
        this.setVolumeControlStream(apiFeatures.hasTextToSpeech() ? 3 : -2147483648);
        PreferenceManager preferenceManager = this.getPreferenceManager();
        // Name and mode must be set before getSharedPreferences and addPreferencesFromResource;
        // otherwise both would use the default preferences file.
        preferenceManager.setSharedPreferencesName("com.synovia.mycartracks");
        preferenceManager.setSharedPreferencesMode(0);
        // Kept in a field so onDestroy unregisters exactly the instance registered here.
        this.preferenceChangeListener = PreferenceChangeHandler.create(this, apiFeatures);
        preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this.preferenceChangeListener);
        this.addPreferencesFromResource(R.xml.sharing_preferences);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.preferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home performs back navigation and then still falls through to the superclass handler for
        // the return value.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
