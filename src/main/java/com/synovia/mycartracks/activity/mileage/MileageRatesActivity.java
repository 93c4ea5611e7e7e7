/*
 * Shows whether mileage reimbursement rates are set up and which rate is active, using a master
 * switch and three cards. onCreate reads the enabled flag from private shared preferences and
 * mirrors it onto the switch and the cards. refreshRateStatus, run on every resume, rebuilds the
 * status line and fills in either the country or the custom rate row from the stored details. The
 * first two cards open MileageRatesConfigActivity in COUNTRY_RATE or CUSTOM_RATE mode. The third
 * enqueues a MileageRatesWorker with a disabled flag, clears the stored rate settings and
 * refreshes the view.
 */
package com.synovia.mycartracks.activity.mileage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import listeners.CheckedChangeListener;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BaseToolbarActivity;
import com.synovia.mycartracks.model.MileageRateCountryDetails;
import com.synovia.mycartracks.model.MileageRateCustomDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.MileageRatePrefs;
import com.synovia.mycartracks.support.MileageRateUtils;
import com.synovia.mycartracks.support.RateType;
import com.synovia.mycartracks.worker.MileageRatesWorker;

import ej.d_2;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import java.util.Calendar;
import java.util.LinkedHashMap;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class MileageRatesActivity extends BaseToolbarActivity implements View.OnClickListener {

	public SharedPreferences preferences;
	public MaterialCardView cardRate1;
	public MaterialCardView cardRate2;
	public MaterialCardView cardRate3;

	public MaterialSwitch enableMileageRates;
	public TextView tvRateState;
	/**
	 * Used by refreshRateStatus to load the distance covered in the current calendar year for the
	 * country rate.
	 */
	public MyTracksProviderUtilsImpl rateCalculator;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_mileage_rates);

		this.setupToolbar(null, R.menu.mileage_rates_menu);

		this.setTitle(R.string.mileage_rates);

		// preferences
		this.preferences = this.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

		this.rateCalculator = new MyTracksProviderUtilsImpl(getContentResolver(), 22);

		boolean enabled = MileageRatePrefs.isMileageRatesEnabled(preferences);

		// find cards
		this.cardRate1 = findViewById(R.id.card_rate1);
		this.cardRate2 = findViewById(R.id.card_rate2);
		this.cardRate3 = findViewById(R.id.card_rate3);

		// master switch
		this.enableMileageRates = findViewById(R.id.a_mileage_rates_enabled);
		this.tvRateState = findViewById(R.id.a_mileage_rates_status);
		this.enableMileageRates.setChecked(enabled);
		// The cards' enabled state follows the saved flag as read at creation time.
		this.cardRate1.setEnabled(enabled);
		this.cardRate2.setEnabled(enabled);
		this.cardRate3.setEnabled(enabled);

		this.enableMileageRates.setOnCheckedChangeListener(new CheckedChangeListener(this,2));

		// on click listener
		this.cardRate1.setOnClickListener(this);
		this.cardRate2.setOnClickListener(this);
		this.cardRate3.setOnClickListener(this);
	}

	@Override
	public final void onResume() {
		// The status is rebuilt on every resume, which also covers returning from the config
		// screen that the cards open.
		super.onResume();
		// refresh data
		this.refreshRateStatus();
	}

	public final void refreshRateStatus() {

		boolean enabled = MileageRatePrefs.isMileageRatesEnabled(this.preferences);

		// A valid rate state takes precedence over the enabled flag; otherwise the text separates
		// a disabled feature from an unfinished setup.
		if(MileageRateUtils.isRateStateValid(preferences)) {
			this.tvRateState.setText(R.string.rate_setup_finished);
		} else {
			if(!enabled) {
				this.tvRateState.setText(R.string.rate_disabled2);
			} else {
				this.tvRateState.setText(R.string.rate_setup_not_finished);
			}
		}

		// load rate details
		Pair details = MileageRateUtils.loadRateDetails(this.preferences);
		
		d_2.a.a("details: "+details);

		TextView tvRate1 = this.findViewById(R.id.tv_rate_country_status);
		TextView tvRate2 = this.findViewById(R.id.tv_rate_custom_status);

		ImageView ivRate1 = this.findViewById(R.id.iv_selected_check);
		ImageView ivRate2 = this.findViewById(R.id.iv_selected_check_custom);

		// All four detail views are hidden first, so every early return below leaves both rows
		// hidden, and at most one row is made visible afterwards.
		tvRate1.setVisibility(View.GONE);
		tvRate2.setVisibility(View.GONE);
		ivRate1.setVisibility(View.GONE);
		ivRate2.setVisibility(View.GONE);

		if (details == null) {
			return;
		}

		long timeNow = System.currentTimeMillis();


		if(details.first == RateType.DISABLED) {
			return;
		}

		if(details.first == RateType.COUNTRY_STANDARD_RATE) {

			MileageRateCountryDetails country = (MileageRateCountryDetails)details.second;
			if(country == null) {return;}

			// get metric from shared preferences
			boolean metric = this.preferences.getBoolean(this.getString(R.string.metric_units_key), true);
			// meters per kilometer or per mile
			double distanceFactor = metric ? 1000.0 : 1609.344;

			// distanceFactor above is meters per displayed unit (1000 per kilometer, 1609.344 per
			// mile); it is passed with the current time and this year's total distance to
			// computeReimbursement.
			Calendar calendar = Calendar.getInstance();
			// year
			int year = calendar.get(Calendar.YEAR);

			// load distance of current year
			double totalDistance = this.rateCalculator.getYearDistance(year);

			Pair costRate = MileageRateUtils.computeReimbursement(
					calendar.getTimeInMillis(), distanceFactor, totalDistance,
					this, this.preferences);
			if(costRate != null) {
				d_2.a.a("rate.first: " + costRate.first);
				d_2.a.a("rate.second: " + (String) costRate.second);
			}

			// The country row stays hidden unless a non-null rate value and a non-empty second
			// part came back.
			if(costRate == null || costRate.first == null || TextUtils.isEmpty((CharSequence) costRate.second)) {
				return;
			}

			// Example of the text set below: a first value of 0.35 prints with three decimals as
			// 0.350, followed by the second value, a slash and the unit name, after the country's
			// long name or, when that is empty, its code.
			ivRate1.setVisibility(View.VISIBLE);
			tvRate1.setVisibility(View.VISIBLE);
			// country name or country code if country not found
			String countryInfo = !TextUtils.isEmpty(country.getCountryNameLong()) ?
					country.getCountryNameLong() : country.getCountryCode();
			// measure unit
			String measure = metric ? this.getString(R.string.kilometer) : this.getString(R.string.mile);
			// apply to text view
			tvRate1.setText(String.format("%s - %.3f %s/%s",countryInfo,costRate.first,costRate.second, measure));
			return;
		}

		if(details.first == RateType.CUSTOM_RATE) {
			Pair costRate = MileageRateUtils.findCustomRate((MileageRateCustomDetails) details.second, timeNow);

			// make layout visible
			ivRate2.setVisibility(View.VISIBLE);
			// Unlike the country row, the custom row is shown even when findCustomRate returns
			// null, and then it carries a fixed message.
			tvRate2.setVisibility(View.VISIBLE);

			// A null second value prints as an empty string, so 0.25 with no second part shows as
			// "0.250 ".
			if(costRate != null) {
				// apply to text view
				tvRate2.setText(String.format("%.3f %s", costRate.first, costRate.second == null ? "" : costRate.second));
			} else {
				tvRate2.setText("No custom rate configured");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.card_rate1: {
				Intent intent = new Intent(this, MileageRatesConfigActivity.class)
						.putExtra("mode","COUNTRY_RATE");
				startActivity(intent);
				break;
			}
			case R.id.card_rate2: {
				Intent intent = new Intent(this, MileageRatesConfigActivity.class)
						.putExtra("mode","CUSTOM_RATE");
				startActivity(intent);
				break;
			}
			case R.id.card_rate3: {
				Context context = this.getApplicationContext();

				context.getApplicationContext().getSharedPreferences(
						"com.synovia.mycartracks", Context.MODE_PRIVATE);

				Boolean disabled = true;

				String syncType = "SYNC_DISABLED";

				// worker input data
				LinkedHashMap<String, Object> values = new LinkedHashMap<>();
				// The worker gets disabled = true and syncType "sync_disabled", the lower-cased
				// constant, as its input data.
				values.put("disabled", disabled);
				values.put("syncType", syncType.toLowerCase());
				Data data = new Data.Builder().putAll(values).build();

				// build the worker request
				OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(MileageRatesWorker.class);
				workRequestBuilder.setInputData(data);
				OneTimeWorkRequest workRequest = workRequestBuilder.build();
				// enqueue the request
				WorkManager.getInstance(context).enqueue(workRequest);

				// save the mileage rate disabled
				MileageRatePrefs.setMileageRateDisabled(true, this.preferences);
				// remove custom rate settings, since disabled
				MileageRatePrefs.setMileageRateCustomDetails(null, this.preferences);
				// remove temp rate settings saved until now
				MileageRatePrefs.setMileageRateTempDetails(null, this.preferences);
				// set mileage rate details to null, to disable the rate calculation
				MileageRatePrefs.setMileageRateDetails(null, this.preferences);

				// All stored rate details are cleared above first, so the switch is unchecked and
				// refreshRateStatus runs against the disabled settings.
				this.enableMileageRates.setChecked(false);
				this.refreshRateStatus();

				AppUtils.showToast(this, this.getString(R.string.rate_disabled));

				break;
			}
		}
	}

}
