/*
 * Lists location shares in a RecyclerView filled by a ShareLocationLoader. onCreate builds the
 * views and an adapter over an empty list. onResume starts loader 0; creating it fades the status
 * view in over the body. onLoadFinished hands the loaded list to the adapter and fades back.
 * adapterObserver watches the adapter's data until onDestroy, and itemSelectListener is set as the
 * adapter's host. shareLink sends a text link through the system chooser.
 */
package com.synovia.mycartracks.activity.share;

import app.tasks.EmptyEntry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BaseToolbarActivity;
import com.synovia.mycartracks.support.FirebaseManager;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import app.ui.NetworkCallbackOwner;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import app.geofence.GeofenceHelper;

import app.ui.listeners.ClickDispatcher;

import app.multi.SwitchingTask;

import sharelocation.VisibilityAnimatorListener;
import sharelocation.ShareLocationAdapter;
import sharelocation.ShareLocationLoader;

public class ShareLocationActivity extends BaseToolbarActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Always 0, assigned once in the static block.
     */
    public static final int defaultFlags;

    static {
        defaultFlags = 0;
    }

    public SharedPreferences preferences;
    public MyTracksProviderUtilsImpl locationStore;
    public GeofenceHelper contextToolbarHelper;

    public View statusView;
    public View bodyView;
    public TextView hintText;

    public RecyclerView recyclerView;
    public ShareLocationAdapter sharesAdapter;

    /**
     * Checked and cleared in onLoadFinished. Because it is cleared before the item count is
     * checked, a load with no items also uses it up.
     */
    public boolean pendingScroll = false;

    /**
     * Each listener is built once with this activity and its own number. The same adapterObserver
     * instance is registered in onCreate and unregistered in onDestroy.
     */
    public final NetworkCallbackOwner adapterObserver = new NetworkCallbackOwner(this, 3);
    public final ClickDispatcher addClickListener = new ClickDispatcher(this, 7);
    public final SwitchingTask itemSelectListener = new SwitchingTask(this, 9);

    /**
     * Sends s as the text body with share_subject as the subject. createChooser makes the user
     * pick a target each time, and FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own document
     * in recents.
     */
    public static void shareLink(ShareLocationActivity activity, String s) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        String link = s;
        String sub = activity.getString(R.string.share_subject);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_link)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_share_location);
        setupToolbar(getString(R.string.share_locations), R.menu.location_sharings_menu);

        MaterialToolbar editToolbar = (MaterialToolbar) findViewById(R.id.context_toolbar);
        contextToolbarHelper = new GeofenceHelper(this, toolbar, editToolbar);

        // Uses the same preferences file name and mode as the loader built in onCreateLoader(), so both read
        // the same settings.
        preferences = this.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        locationStore = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);

        statusView = findViewById(R.id.a_share_location_status);
        bodyView = findViewById(R.id.a_share_location_body);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.a_share_location_add);
        fab.setOnClickListener(addClickListener);

        // This is the same view as statusView (same id). Hiding it here keeps the list uncovered
        // until a load begins.
        View progressBar = findViewById(R.id.a_share_location_status);
        progressBar.setVisibility(View.GONE);
        LinearLayout hintLayout = (LinearLayout) findViewById(R.id.a_share_location_hint);
        hintText = (TextView) findViewById(R.id.a_share_location_hint_text);

        recyclerView = (RecyclerView) findViewById(R.id.a_share_location_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that content changes do not alter its own size, which
        // saves layout passes.
        recyclerView.setHasFixedSize(true);
        // The list starts empty. The loader's result replaces it in onLoadFinished().
        ArrayList shares = new ArrayList<>();

        // The adapter is registered with the observer only after setAdapter, and sharesAdapter is
        // set last, near the end of onCreate.
        ShareLocationAdapter adapter = new ShareLocationAdapter(this, shares);
        adapter.host = itemSelectListener;
        sharesAdapter = adapter;
        recyclerView.setAdapter(adapter);
        sharesAdapter.registerAdapterDataObserver(adapterObserver);
    }

    /**
     * With won true, status fades to fully opaque and body to transparent; false reverses both.
     * Each view is made VISIBLE first, since a GONE or INVISIBLE view would not show the fade.
     * Each listener receives won plus 0 for status or 1 for body.
     */
    public final void fadeStatusAndBody(final boolean won) {
        // config_shortAnimTime is the platform's short animation duration in milliseconds, used
        // for both fades.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        statusView.setVisibility(View.VISIBLE);
        statusView.animate()
                .setDuration(shortAnimTime)
                .alpha(won ? 1f : 0f)
                .setListener(new VisibilityAnimatorListener(this, won, 0));

        bodyView.setVisibility(View.VISIBLE);
        bodyView.animate()
                .setDuration(shortAnimTime)
                .alpha(won ? 0f : 1f)
                .setListener(new VisibilityAnimatorListener(this, won, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Checked for null because sharesAdapter is only assigned at the end of onCreate.
        if (sharesAdapter != null) {
            sharesAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // initLoader reuses loader 0 if it already exists. onCreateLoader therefore runs only when
        // no loader exists, and later resumes get the last result delivered again instead of a new
        // load.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        closeContextMenu();
        FirebaseManager.getInstance(this).logScreenView("activity_share_location", "ShareLocationActivity");
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // A new load is starting, so the status view is brought up over the body.
        fadeStatusAndBody(true);
        ShareLocationLoader loader = new ShareLocationLoader(this);
        loader.activity = this;
        // The loader gets its own provider utils and the same preferences file and mode as
        // onCreate.
        loader.carStore = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
        loader.preferences = this.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object _cursor) {
        // The result is treated as a List and replaces the adapter's list as a whole.
        // notifyDataSetChanged then rebinds every row.
        List d = (List) _cursor;
        sharesAdapter.sharings = d;
        sharesAdapter.notifyDataSetChanged();
        fadeStatusAndBody(false);

        if (pendingScroll) {
            pendingScroll = false;
            int count = sharesAdapter.getItemCount();
            if (count > 0) {
                // Example: pendingScroll true with 5 items clears the flag and posts EmptyEntry(5,
                // 10, this) to the main thread after 1000 ms. With 0 items the flag is still
                // cleared but nothing is posted.
                new Handler().postDelayed(new EmptyEntry(count, 10, this), 1000L);
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // After a reset the adapter's list is null until the next onLoadFinished supplies one.
        sharesAdapter.sharings = null;
    }

}
