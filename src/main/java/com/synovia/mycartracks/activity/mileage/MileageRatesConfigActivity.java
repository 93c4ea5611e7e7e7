/*
 * Hosts a paged setup flow for a mileage rate in one of two modes, taken from the launching
 * intent. Pages come from RateSetupAdapter and cannot be swiped. The Next, Previous and Done
 * buttons each get a StepClickListener, told apart by an index. In CUSTOM_RATE mode the first page
 * is shown with only Done; otherwise Next starts disabled and a page-change callback is
 * registered.
 */
package com.synovia.mycartracks.activity.mileage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.callbacks.CountrySelectionListener;

import com.google.android.material.button.MaterialButton;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BaseToolbarActivity;

import pager.PageChangeCallback;

import ratesetup.CountryOption;
import ratesetup.RateSetupAdapter;
import ratesetup.StepClickListener;

public class MileageRatesConfigActivity extends BaseToolbarActivity implements CountrySelectionListener {

	public ViewPager2 viewPager;
	public MaterialButton btnNext;
	public MaterialButton btnPrevious;
	public MaterialButton btnDone;

	public CountryOption selectedCountry;

	public String mode;
	public SharedPreferences preferences;
	
	public static final int NO_VALUE = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_mileage_rates_config);

		this.setupToolbar(null, R.menu.mileage_rates_config_menu);


		// get mileage rate mode from intent
		this.mode = this.getIntent().getStringExtra("mode");
		if (null == this.mode) {
			// default mode is the country rate
			this.mode = "COUNTRY_RATE";
		}

		// Any mode other than CUSTOM_RATE, including the COUNTRY_RATE default, gets the
		// country-specific title.
		String title = this.mode.equals("CUSTOM_RATE") ?
				this.getString(R.string.custom_rate) : this.getString(R.string.country_specific_rate);
		this.setTitle(title);

		// preferences
		this.preferences = this.getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE);

		// ViewPager2
		this.viewPager = findViewById(R.id.viewPager);
		this.btnNext = findViewById(R.id.btn_next);
		this.btnPrevious = findViewById(R.id.btn_previous);
		this.btnDone = findViewById(R.id.btn_done);

		// attach adapter
		this.viewPager.setAdapter(new RateSetupAdapter(this, this));
		// With swiping off, the visible page changes only through setCurrentItem calls.
		this.viewPager.setUserInputEnabled(false); // disable swipe


		// Button listeners
		this.btnNext.setOnClickListener(new StepClickListener(this, 0));
		this.btnPrevious.setOnClickListener(new StepClickListener(this, 1));
		this.btnDone.setOnClickListener(new StepClickListener(this, 2));

		if("CUSTOM_RATE".equals(this.mode)) {
			// setup
			this.viewPager.setCurrentItem(0, false);
			this.btnPrevious.setVisibility(View.GONE);
			this.btnNext.setVisibility(View.GONE);
			this.btnDone.setVisibility(View.VISIBLE);
		} else {
			// disable btn_next
			this.btnNext.setEnabled(false);
			this.viewPager.registerOnPageChangeCallback(new PageChangeCallback(this,2));
			// index of the last page
			int lastIndex = this.viewPager.getAdapter().getItemCount() - 1;
			// hide Previous; show Next or Done depending on the page count
			this.btnPrevious.setVisibility(View.INVISIBLE);
			// lastIndex is the page count minus one, so with a single page it is 0: Next is hidden
			// and Done is shown at once, while with more pages Next shows and Done stays hidden.
			// Previous is INVISIBLE rather than GONE, so it keeps its space in the layout.
			this.btnNext.setVisibility(lastIndex == 0 ? View.GONE : View.VISIBLE);
			this.btnDone.setVisibility(lastIndex == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// inflate menu items
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mileage_rates_config_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
			// The toolbar's up button acts as back and consumes the event.
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
}
