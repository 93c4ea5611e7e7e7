/*
 * Shows one recorded track: its statistics, a map view, and a toolbar whose tint follows the saved
 * map type. On each resume it reads the selected track id from shared preferences, shows the
 * progress view, loads the track through TrackDataProvider, asks for the map, and queues a
 * TrackStatsTask on a single background thread. The data provider is started and stopped with the
 * activity's onStart and onStop. Menu, navigation and button clicks go through dispatcher objects
 * that hold this activity, and results come back either through onActivityResult or through
 * dispatchResultCode, which calls onActivityResult directly.
 */
package com.synovia.mycartracks.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.callbacks.StatsRecordingFragment;
import app.callbacks.DispatchClickListener;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.gms.maps.MapView;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.TrackHolder;
import com.synovia.mycartracks.support.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.listeners.TrackStatsTask;
import app.ui.listeners.TrackStatsMapCallback;
import app.ui.listeners.TrackStatsClickListener;
import app.ui.listeners.CallbackDispatcher;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import app.work.update.ResultDialogs;

import logging.AppLog;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.sync.SyncManager;
import app.tracking.TrackDataProvider;
import com.google.android.gms.maps.model.BitmapDescriptor;
import requests.CallbackBase;
import com.google.android.gms.maps.MapsInitializer;

public class TrackStatsActivity extends FragmentActivity implements TrackHolder {
    public static final int ZERO_VALUE = 0;

    /**
     * A value of -1 means no track has been chosen. onResume reloads this field from preferences
     * every time, and it is the fallback id whenever a result Intent has no "trackid" extra.
     */
    public long selectedTrackId = -1;
    public SharedPreferences preferences;
    public MyTracksProviderUtilsImpl trackQueryHandler;
    public TrackDataProvider statsLoader;
    public Track track;

    public Toolbar toolbar = null;
    public MapView mapView;
    /**
     * With a single thread, tasks queued on different resumes run one after another, never at the
     * same time. onDestroy stops it with shutdownNow.
     */
    public final ExecutorService backgroundExecutor =
            Executors.newSingleThreadExecutor();
    public final Handler mainHandler =
            new Handler(Looper.getMainLooper());
    public final TrackStatsMapCallback mapReadyCallback =
            new TrackStatsMapCallback(this);

    /**
     * Routes a result code through onActivityResult as if another activity had returned RESULT_OK.
     * The Intent is empty but not null, so the handlers that check for data still run, and their
     * getLongExtra calls fall back to selectedTrackId.
     */
    public final void dispatchResultCode(int resultCode) {
        Intent intent = new Intent();
        this.onActivityResult(
                CallbackBase.toRequestCode(resultCode),
                Activity.RESULT_OK,
                intent);
    }

    /**
     * Returns the toolbar tint for the stored map-type preference. Types 1–5 each have their own
     * gray shade, and any other value gives white. With no saved preference, onCreate passes 5 and
     * gets "#3c3c3c".
     */
    public static int colorForMapType(int mapType) {
        switch (mapType) {
            case 1:
                return Color.parseColor("#000000");
            case 2:
                return Color.parseColor("#b3b3b3");
            case 3:
                return Color.parseColor("#787878");
            case 4:
                return Color.parseColor("#565656");
            case 5:
                return Color.parseColor("#3c3c3c");
            default:
                return Color.parseColor("#FFFFFF");
        }
    }

    /**
     * Draws the drawable into an ARGB_8888 bitmap of its intrinsic size. The drawable must report
     * a positive intrinsic width and height, because Bitmap.createBitmap rejects sizes of zero or
     * less.
     */
    public static BitmapDescriptor toBitmapDescriptor(TrackStatsActivity activity, Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Shows either the progress view or the info container, never both at once. Each view is
     * null-checked, so a layout that lacks one of them still updates the other.
     */
    public final void showProgress(boolean isActive) {
        View progress = findViewById(R.id.a_track_stats_progress);
        View info = findViewById(R.id.a_track_stats_info_container_parent);

        if (progress != null) {
            progress.setVisibility(
                    isActive ? View.VISIBLE : View.GONE);
        }
        if (info != null) {
            info.setVisibility(isActive ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final TrackDataProvider getTrack() {
        return statsLoader;
    }

    @Override
    public final long getTrackId() {
        return selectedTrackId;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles request codes 19, 11, 29 and 28. Codes 19 and 11 act only on RESULT_OK with data
        // present. Codes 29 (repair) and 28 (sync) need only non-null data. Any other code is
        // logged as a warning.
        switch (requestCode) {
            case 19: {
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        long trackId = data.getLongExtra("trackid",
                                selectedTrackId);

                        Intent intent = new Intent(this, TrackDetailActivity.class);
                        intent.putExtra("trackid", trackId);
                        startActivity(intent);
                    }
                }
                break;
            }
            case 29: {
                AppLog.logger.status("repair selected track", new Object[0]);

                if (data != null) {
                    long trackId = data.getLongExtra("trackid", selectedTrackId);

                    ResultDialogs.repairTrack(trackId, this);
                }
                break;
            }
            case 11: {
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        long trackId = data.getLongExtra("trackid", selectedTrackId);
                        ResultDialogs.showTrackResult(trackId, this);
                    }
                }
                break;
            }
            case 28: {
                if (data != null) {
                    long trackId = data.getLongExtra("trackid", selectedTrackId);

                    AppLog.logger.status("MyTrack.onActivityResult - synchronize", new Object[0]);

                    // The track is synced with both boolean options set to true.
                    SyncManager.getInstance(getApplicationContext()).syncTrack(trackId, true, true);
                }
                break;
            }
            default: {
                AppLog.logger.warning("Warning unhandled request code: " + requestCode, new Object[0]);
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppLog.logger.status("onCreate", new Object[0]);
        setTheme(R.style.MainTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_track_stats3);

        // The preference file name is fixed, so every screen that opens it by this name reads the
        // same selected-track and map-type values.
        String PACKAGE_NAME = "com.synovia.mycartracks";
        preferences = getSharedPreferences(PACKAGE_NAME,
                Context.MODE_PRIVATE);

        toolbar = findViewById(R.id.a_track_stats_toolbar);
        final String trackTitle = getString(R.string.track);
        if (trackTitle != null) toolbar.setTitle(trackTitle);

        final String mapTypeKey = getString(R.string.map_type_key);
        // If the map type was never saved, it defaults to 5.
        int keyValue = preferences.getInt(mapTypeKey, 5);
        int color = colorForMapType(keyValue);

        AppUtils.tintToolbar(toolbar, color);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new DispatchClickListener(this, 14));

        toolbar.getMenu().clear();

        toolbar.inflateMenu(R.menu.track_stats_menu);

        Menu menu = toolbar.getMenu();
        MenuItem menuFeedback = menu.findItem(R.id.menu_feedback);
        MenuItem menuSynchronize = menu.findItem(R.id.menu_synchronize);
        MenuItem menuEdit = menu.findItem(R.id.menu_edit);
        MenuItem menuDelete = menu.findItem(R.id.menu_delete);
        MenuItem menuRepair = menu.findItem(R.id.menu_repair_track);

        // Synchronize is disabled only when a track is loaded and its syncStatus is not 0, 2 or
        // -1. If track is null, the item keeps its default state.
        if (track != null) {
            if (track.syncStatus != 0) {
                if (track.syncStatus != 2) {
                    if (track.syncStatus != -1) {
                        menuSynchronize.setEnabled(false);
                    }
                }
            }
        }

        color = colorForMapType(keyValue);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                // mutate() gives each icon its own drawable state before tinting, so the tint does
                // not spread to other users of the same drawable resource.
                item.getIcon().mutate().setTint(color);
            }
        }

        toolbar.setOnMenuItemClickListener(new CallbackDispatcher(this, 3));

        getWindow().setStatusBarColor(Color.BLACK);

        trackQueryHandler = new MyTracksProviderUtilsImpl(getContentResolver(), 22);

        statsLoader = TrackDataProvider.getInstance(this);

        mapView = findViewById(R.id.a_track_stats_map_view);
        // MapView needs its lifecycle calls forwarded by hand; this activity also forwards
        // onResume, onPause and onDestroy below. A null Bundle means no saved map state is
        // restored.
        mapView.onCreate(null);

        View placeHolder = findViewById(R.id.a_track_stats_map_detail);
        placeHolder.setOnClickListener(new TrackStatsClickListener(this, 0));

        Button button = findViewById(R.id.a_track_stats_chart);
        button.setOnClickListener(new TrackStatsClickListener(this, 1));

        button = findViewById(R.id.a_track_stats_map);
        button.setOnClickListener(new TrackStatsClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        AppLog.logger.status("MyTracksMap.onDestroy", new Object[0]);
        if (mapView != null) mapView.onDestroy();
        // shutdownNow interrupts a running task and drops any queued ones, so no stats work keeps
        // running for a destroyed activity.
        if (backgroundExecutor != null) backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.logger.status("MapStatsActivity.onResume()", new Object[0]);
        // The selected track is reread on every resume, so a selection changed elsewhere is picked
        // up when the user comes back. If no track was saved, the id is -1.
        selectedTrackId = preferences.getLong(getString(R.string.selected_track_key), -1);

        // Progress is shown before loading begins; it is hidden by code outside this class once
        // stats are ready.
        showProgress(true);

        statsLoader.loadTrack(selectedTrackId);

        FirebaseManager.getInstance(this).logScreenView("activity_track_detail", "TrackStatsActivity");

        mapView.onResume();

        // MapsInitializer runs before getMapAsync so that Maps is initialized before the ready
        // callback runs.
        MapsInitializer.initialize(this);

        mapView.getMapAsync(mapReadyCallback);

        // A new task is queued on every resume, and each one runs on the executor's single thread.
        TrackStatsTask backgroundTask = new TrackStatsTask(this, 0);

        backgroundExecutor.execute(backgroundTask);

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        AppLog.logger.status("MyTracksMap.onSaveInstanceState", new Object[0]);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The data provider is started and stopped together with the activity's visible lifetime.
        statsLoader.start();
    }

    @Override
    public final void onStop() {
        super.onStop();
        statsLoader.stop();
    }

    @Override
    public final void setTitle(CharSequence title) {
        // Titles go to the toolbar, not to the window. A call made before onCreate assigns the
        // toolbar is ignored.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public final void setTitle(int titleId) {
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }

    public static void showStatsFragment(TrackStatsActivity activity) {
        StatsRecordingFragment fragment = new StatsRecordingFragment();

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Adding the transaction to the back stack means Back removes the stats fragment and shows
        // the activity's content again.
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.add(R.id.a_track_stats_parent, fragment, null);

        // commitAllowingStateLoss lets the fragment be added even after the activity's state was
        // saved; in that case the change is not kept if the state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
