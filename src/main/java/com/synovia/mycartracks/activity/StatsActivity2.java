/*
 * Shows statistics for one track in three tabbed pages and an optional HUD fragment. The selected
 * and recording track ids come from the shared preferences file and are re-read on create, on
 * resume and on each preference change. If a recording is running while a different track is
 * selected, the recording track is saved and the activity restarts itself. Menu actions are turned
 * into request codes and passed through onActivityResult, the same path real activity results
 * take, which opens details, syncs, repairs or shows a result for a track id. HUD visibility is
 * carried across pauses in a "hudVisible" intent extra.
 */
package com.synovia.mycartracks.activity;

import app.lambdas.StringFormatter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.x0_2;

import app.callbacks.HudStatsFragment;
import app.heartbeat.CompositeCallbacks;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.sync.SyncManager;
import app.tracking.TrackDataProvider;
import app.ui.listeners.PageChangeListener;
import listeners.StatsPagerAdapter;
import app.work.update.ResultDialogs;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.h;
import com.google.android.material.tabs.i_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.TrackHolder;
import com.synovia.mycartracks.support.stats.CustomViewPager;

import actions.CallbackBase;
import logging.AppLog;
import logging.Logger;
import formatting.LogFormatter;

@Deprecated
public class StatsActivity2 extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, TrackHolder {
    public static final int DEFAULT_MODE = 0;
    public CustomViewPager pager;
    public StatsPagerAdapter pagerAdapter;
    public SharedPreferences preferences;
    /**
     * Created in onCreate, loaded with selectedTrackId on each resume, started in onStart and
     * stopped in onStop; it is exposed through TrackHolder.getTrack.
     */
    public TrackDataProvider trackRecorder;
    /**
     * -1 means no track; both ids stay -1 until applyTrackPreferences reads them from preferences.
     */
    public long selectedTrackId = -1;
    public long recordingTrackId = -1;

    @Override
    public TrackDataProvider getTrack() {
        return this.trackRecorder;
    }

    @Override
    public long getTrackId() {
        return this.selectedTrackId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                if (data != null && resultCode == -1) {
                    long trackId = data.getLongExtra("trackid", this.selectedTrackId);
                    ResultDialogs.showResult(trackId, this);
                }
                break;
            case 19:
                if (data != null && resultCode == -1) {
                    long trackId = data.getLongExtra("trackid", this.selectedTrackId);
                    // For example, data carrying trackid 42 opens details for track 42, while data
                    // without the extra opens the selected track.
                    Intent intent = new Intent(this, TrackDetailActivity.class);
                    intent.putExtra("trackid", trackId);
                    this.startActivity(intent);
                    return;
                }
                break;
            case 28:
                if (data != null) {
                    long trackId = data.getLongExtra("trackid", this.selectedTrackId);
                    AppLog.logger.log("MyTrack.onActivityResult - synchronize", new Object[0]);
                    SyncManager.getInstance(this.getApplicationContext()).syncTrack(trackId, true, true);
                    return;
                }
                break;
            case 29:
                AppLog.logger.log("repair selected track", new Object[0]);
                if (data != null) {
                    long trackId = data.getLongExtra("trackid", this.selectedTrackId);
                    ResultDialogs.repairTrack(trackId, this);
                }
                break;
            default:
                // Unknown codes are only logged; no other action is taken.
                AppLog.logger.warn(StringFormatter.withPrefix(requestCode, "Warning unhandled request code: "), new Object[0]);
        }

    }

    @Override
    public void onBackPressed() {
        // With "finishOnBack" set, the back stack is ignored and the activity closes directly.
        if (!this.getIntent().getBooleanExtra("finishOnBack", false)) {
            FragmentManager fm = this.getSupportFragmentManager();
            int backStackCount = fm.d != null ? fm.d.size() : 0;
            if (backStackCount != 0) {
                // The extra is cleared when the back stack is popped, so onResume does not
                // immediately show the HUD again.
                this.getIntent().removeExtra("hudVisible");

                FragmentManager fm2 = this.getSupportFragmentManager();
                x0_2 stack = new x0_2(fm2, -1, 0);
                fm2.w(stack, false);

                return;
            }
        }

        // Reached when "finishOnBack" is set or the back stack is empty.
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle instance) {
        AppLog.logger.log("onCreate", new Object[0]);
        super.setTheme(R.style.MainTheme_NoActionBar);
        super.onCreate(instance);
        this.setContentView(R.layout.a_stats2);
        this.setTitle(this.getString(R.string.actual_track));

        this.getIntent().getIntExtra("mode", 0);
        this.trackRecorder = TrackDataProvider.create(this);

        this.preferences = this.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        if (this.preferences != null){
            this.applyTrackPreferences(this.preferences, null); // load selectedTrackId and recordingTrackId
            preferences.registerOnSharedPreferenceChangeListener(this); // watch for changing of the preferences.
        }

        // Find the Tab layout.
        TabLayout tabLayout = this.findViewById(R.id.a_stats_tab_layout);

        // Set a tabs.
        h tabStats = tabLayout.newTab();
        tabStats.a(this.getString(R.string.stats));
        tabLayout.addTab(tabStats);

        // Set a tabs.
        h tabChart = tabLayout.newTab();
        tabChart.a(this.getString(R.string.chart));
        tabLayout.addTab(tabChart);

        // Set a tabs.
        h tabMap = tabLayout.newTab();
        tabMap.a(this.getString(R.string.map));
        tabLayout.addTab(tabMap);

        // Let the tabs fill the available width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Bind viewPager and show tabs.

        this.pager = this.findViewById(R.id.a_stats_pager);
        this.pager.setPagingEnabled(false); // pages are switched by the tabs only
        this.pagerAdapter = new StatsPagerAdapter(this, this.getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(new i_2(tabLayout));
        this.pager.addOnPageChangeListener(new PageChangeListener());
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setPageTransformer(false, new CompositeCallbacks(28));

        Toolbar toolbar = this.findViewById(R.id.a_stats_toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().m(true);
            this.getSupportActionBar().t();
            this.getSupportActionBar().p();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.stats_menu, menu);
        Logger logger = AppLog.logger;
        String text;
        text = LogFormatter.format(logger, "onPrepareTrackOptionsMenu!", new Object[0], "selectedTrackId: ")
                .append(this.selectedTrackId).toString();
        text = LogFormatter.format(logger, text, new Object[0], "recordingTrackId: ")
                .append(this.recordingTrackId).toString();
        logger.log(text);
        // While recording, the current-track item is hidden and sync, delete and repair are
        // disabled for the live track.
        if (this.trackRecorder.isRecordingTrack()) {
            menu.findItem(R.id.menu_current_track).setVisible(false);
            menu.findItem(R.id.menu_synchronize).setEnabled(false);
            menu.findItem(R.id.menu_delete).setEnabled(false);
            menu.findItem(R.id.menu_repair_track).setEnabled(false);
        } else {
            menu.findItem(R.id.menu_current_track).setVisible(true);
            // Looks up the track loaded in trackRecorder, not selectedTrackId; a missing track
            // disables the current-track item and is treated as sync status 0.
            MyTracksProviderUtilsImpl myTracksProviderUtils = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
            Track track = myTracksProviderUtils.getTrackById(this.trackRecorder.trackId);
            if (track == null) {
                menu.findItem(R.id.menu_current_track).setEnabled(false);
            }

            int syncStatus = track != null ? track.syncStatus : 0;
            // Sync stays enabled only for statuses 0, 2 and -1; for example, status 1 disables it,
            // and a missing track counts as 0 and leaves it enabled.
            if (syncStatus != 0 && syncStatus != 2 && syncStatus != -1) {
                menu.findItem(R.id.menu_synchronize).setEnabled(false);
            }
        }

        if (this.pager != null) {
            int item = this.pager.getCurrentItem();
            // The HUD item is offered only while the pager shows its first page, index 0.
            menu.findItem(R.id.menu_hud).setVisible(item == 0);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        AppLog.logger.log("MyTracksMap.onDestroy", new Object[0]);

        if (this.preferences != null){
            this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        AppLog.logger.log("onNewIntent()", new Object[0]);
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.logger.log("onOptionsItemSelected!", new Object[0]);
        int itemId = item.getItemId();
        AppLog.logger.log(StringFormatter.withPrefix(itemId, "itemId: "));
        switch (itemId) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.menu_delete:
                // These menu actions call no other activity; invokeActivityResult feeds them into
                // onActivityResult as synthetic results.
                this.invokeActivityResult(101);
                break;
            case R.id.menu_edit:
                this.invokeActivityResult(100);
                break;
            case R.id.menu_hud:
                this.showHudFragment();
                break;
            case R.id.menu_repair_track:
                this.invokeActivityResult(212);
                break;
            case R.id.menu_synchronize:
                this.invokeActivityResult(211);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppLog.logger.log("onPrepareOptionsMenu()", new Object[0]);
        // Returns true without touching the menu, so the states set in onCreateOptionsMenu are not
        // recomputed here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLog.logger.log("MapStatsActivity.onResume()", new Object[0]);

        // Ids are re-read before loading so the current selection is shown after preferences
        // change elsewhere; this call may also finish and restart the activity.
        this.applyTrackPreferences(this.preferences, null);
        this.trackRecorder.loadTrack(this.selectedTrackId);
        FirebaseManager.getInstance(this).logScreenView("activity_stats", "StatsActivity2");
        if (AppUtils.isKeepScreenOn(this.preferences)) {
            // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; it is set or cleared on every
            // resume so a changed setting takes effect.
            this.getWindow().addFlags(128);
        } else {
            this.getWindow().clearFlags(128);
        }

        /***
         * restore the old state of the hud fragment visibility or otherwise if the menu item for hud has been clicked.
         */
        boolean hudVisible = this.getIntent().getBooleanExtra("hudVisible", false);
        AppLog.logger.log(LogFormatter.formatFlag("SSSSSSSSSSSSSSSSSSSSS hudVisible: ", hudVisible));

        FragmentManager hudFm = this.getSupportFragmentManager();
        // The HUD is shown only when the back stack is empty, so a HUD already restored with the
        // fragments is not added twice.
        if (hudVisible && (hudFm.d == null || hudFm.d.size() == 0)) {
            this.showHudFragment();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.logger.log("onSaveInstanceState", new Object[0]);
        outState.putBoolean("haveGoodFix", false);
        outState.putBoolean("keepMyLocationVisible", false);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppLog.logger.log(StringFormatter.concat("onSharedPreferenceChanged: ", key), new Object[0]);
        // A null key, which Android can deliver when preferences are cleared, is ignored rather
        // than treated as a full reload.
        if (key != null) {
            this.applyTrackPreferences(sharedPreferences, key);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop track the activity's visibility; trackRecorder is created in onCreate, so
        // it is non-null by the time onStart runs.
        this.trackRecorder.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.trackRecorder.stop();
    }

    public void invokeActivityResult(int action) {
        // Simulates a successful result with an empty intent, so branches that need RESULT_OK and
        // non-null data run and the track id falls back to selectedTrackId.
        this.onActivityResult(CallbackBase.toRequestCode(action), RESULT_OK, new Intent());
    }

    /**
     * A null key reloads every id, while a specific key reloads only the matching one.
     */
    public void applyTrackPreferences(SharedPreferences sharedPreferences, String key) {
        if (key == null || key.equals(this.getString(R.string.min_required_accuracy_key))) {
            sharedPreferences.getInt(this.getString(R.string.min_required_accuracy_key), 200);
        }

        if (key == null || key.equals(this.getString(R.string.recording_track_key))) {
            this.recordingTrackId = sharedPreferences.getLong(this.getString(R.string.recording_track_key), -1L);
        }

        if (key == null || key.equals(this.getString(R.string.selected_track_key)))
            this.selectedTrackId = sharedPreferences.getLong(this.getString(R.string.selected_track_key), -1L);

        if (this.recordingTrackId != -1L && this.selectedTrackId != this.recordingTrackId) { // a recording is in progress while another track is selected: select the recording track and restart.
            // Example: if track 7 is recording while 3 is selected, 7 is saved through
            // AppUtils.saveTrackId and the activity restarts with the same intent so the new
            // instance reads the saved id.
            AppUtils.saveTrackId(this.recordingTrackId, sharedPreferences);
            Intent intent = this.getIntent();
            this.finish();
            this.startActivity(intent);
        }

    }

    public void showHudFragment() {
        AppLog.logger.log("showHudInfoStatsFragment()", new Object[0]);
        // The extra is written back with setIntent so onResume can restore the HUD later;
        // onBackPressed removes it when the HUD is popped.
        Intent intent = this.getIntent();
        intent.putExtra("hudVisible", true);
        this.setIntent(intent);
        HudStatsFragment mapHudFragment = new HudStatsFragment();
        FragmentManager fm = this.getSupportFragmentManager();
        BackStackRecord transaction = new BackStackRecord(fm);
        transaction.c("hudInfoStats");
        String fragmentTag = null;
        transaction.e(R.id.a_stats_layout_parent, mapHudFragment, fragmentTag, 1);
        transaction.h(true);
    }

}
