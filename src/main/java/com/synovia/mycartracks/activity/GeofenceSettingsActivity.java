/*
 * Shows the geofence preferences from geofence_preferences with the android.preference framework,
 * stored in a private named preferences file, under an action bar with an up arrow. Each onResume
 * looks up the geofences-enabled checkbox and attaches a new GeofencePreferenceListener, and home
 * navigation acts like Back.
 */
package com.synovia.mycartracks.activity;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AppCompatPreferenceActivity;
import com.synovia.mycartracks.component.ActionBarHelper;

import app.ui.listeners.GeofencePreferenceListener;

import compat.ApiFeatures;

public class GeofenceSettingsActivity extends AppCompatPreferenceActivity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Setting the theme before super.onCreate lets the list and the action bar inflate with it.
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);
    setTitle(R.string.settings);
    Drawable helper = ActionBarHelper.create(R.xml.ic_up, this);
    getSupportActionBar().setHomeAsUpIndicator(helper);
    this.getSupportActionBar().show();
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setElevation(0);
    }

    //Change background
    getListView().setBackgroundColor(getResources().getColor(R.color.white));
    ((ViewGroup)(getListView().getParent())).setPadding(0, 0, 0, 0);

    // Text-to-speech uses the media volume where it is supported
    setVolumeControlStream(ApiFeatures.getInstance().hasTextToSpeech() ? AudioManager.STREAM_MUSIC
        : AudioManager.USE_DEFAULT_STREAM_TYPE);

    // The name and mode are set before addPreferencesFromResource so the inflated preferences bind
    // to that private file rather than the default one.
    PreferenceManager preferenceManager = getPreferenceManager();
    preferenceManager.setSharedPreferencesName("com.synovia.mycartracks");
    preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
    preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(null);

    addPreferencesFromResource(R.xml.geofence_preferences);
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.settings_menu, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        // After going back, the method still falls through to super.onOptionsItemSelected and
        // returns its result.
        super.onBackPressed();
        break;

    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // The key must match a CheckBoxPreference in geofence_preferences, because the cast fails for
    // any other preference type; each resume replaces any listener set earlier.
    CheckBoxPreference geofencesPref = (CheckBoxPreference) findPreference("preference_geofences_enabled");

    geofencesPref.setOnPreferenceChangeListener(new GeofencePreferenceListener(this));
  }

  @Override
  public final void onDestroy() {
    getPreferenceManager().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(null);
    super.onDestroy();
  }

}
