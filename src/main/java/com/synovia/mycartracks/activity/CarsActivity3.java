/*
 * Sets up the car list screen with a toolbar, reading the pickCar flag and the currentCarId extra
 * (default -1) from the starting intent. A GeofenceHelper joins the main toolbar and the context
 * toolbar.
 */
package com.synovia.mycartracks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.geofence.GeofenceHelper;
import app.ui.listeners.ActionRunnable;

import com.google.android.material.appbar.MaterialToolbar;
import com.synovia.mycartracks.R;

public class CarsActivity3 extends BaseToolbarActivity {

    public static final int defaultValue = 0;
    public boolean pickMode = false;
    public long currentCarId = -1L;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        this.pickMode = intent.getBooleanExtra("pickCar", false);
        this.currentCarId = intent.getLongExtra("currentCarId", -1L);

        this.setContentView(R.layout.a_cars3);

        this.setupToolbar(this.getString(R.string.cars), R.menu.cars_menu);

        MaterialToolbar contextToolbar = this.findViewById(R.id.context_toolbar);

        this.contextBar = new GeofenceHelper(this, this.toolbar, contextToolbar);

        // Only on a fresh start, not on recreation, an ActionRunnable is posted to the main-thread
        // handler to run after 16 ms.
        if(savedInstanceState == null) {
            ActionRunnable actionRunnable = new ActionRunnable(this, 0);
            this.handler.postDelayed(actionRunnable, 16L);
        }
    }

    public GeofenceHelper contextBar;
}
