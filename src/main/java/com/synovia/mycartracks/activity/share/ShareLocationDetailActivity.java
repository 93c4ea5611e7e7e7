/*
 * Detail screen for one location sharing. It applies a no-action-bar theme and installs the
 * layout's toolbar as the support action bar with an up arrow. It also inflates the detail menu.
 * The up arrow goes back through the superclass's onBackPressed, and unknown menu ids fall through
 * to the superclass.
 */
package com.synovia.mycartracks.activity.share;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.synovia.mycartracks.R;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

@Deprecated
public class ShareLocationDetailActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The NoActionBar theme must be set before super.onCreate, because setSupportActionBar
        // throws if the window already supplies an action bar.
        setTheme(R.style.MainTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        setTitle(R.string.sharing_detail);

        setContentView(R.layout.a_share_location_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.a_location_sharings_detail_toolbar);
        // The action bar is set up only when the layout has this toolbar. After
        // setSupportActionBar, getSupportActionBar returns an action bar that wraps it.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // An elevation of 0 removes the toolbar's shadow.
            ViewCompat.setElevation(toolbar, 0.0F);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.show();
        }

        this.getSharedPreferences("com.synovia.mycartracks", 0);
        this.getIntent().getLongExtra("sharingId", -1L);

        TextView carName = (TextView) findViewById(R.id.a_location_sharings_detail_car_name);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate(R.menu.location_sharing_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow and is handled as back. Handled ids return true to
        // mark the event consumed, and any other id is passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.menu_save:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

}
