/*
 * Sets up a device info screen: it looks up the model number, phone number and IMEI views, and
 * attaches a DeviceInfoClickListener to the phone edit button, the phone copy button and the IMEI
 * copy button, told apart by the codes 0, 1 and 2. onCreate builds the action bar and sets the
 * layout before any findViewById call. The layout's button1 is hidden and button2 becomes an OK
 * button that, like the home arrow, closes the screen without saving anything.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.ActionBarHelper;
import android.graphics.drawable.Drawable;

import app.ui.listeners.DeviceInfoClickListener;

/**
 * Activity for displaying device info (phone number, IMEI...)
 *
 */
@Deprecated
public class DeviceInfoSettingsActivity extends AppCompatActivity implements View.OnClickListener {

	public static final int NO_ACTION = 0;

	// Preferences
	public SharedPreferences prefs;

	// UI elements
	public TextView modelNumberView;
	public TextView phoneNumberView;
	public TextView imeiView;

	public Button phoneNumberEditButton;
	public Button phoneNumberCopyButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the action bar and inflated
		// views pick it up.
		setTheme(R.style.MainTheme);
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings_device_info);
		// ActionBarHelper builds the up-arrow drawable from an XML resource, and it replaces the
		// default home indicator.
		Drawable helper = ActionBarHelper.create(R.xml.ic_up, this);
		getSupportActionBar().setHomeAsUpIndicator(helper);
		this.getSupportActionBar().show();
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.a_device_info);

		// Get preference values
		prefs = getApplicationContext().getSharedPreferences("com.synovia.mycartracks", 0);

		// Initialize and update UI elements
		modelNumberView = (TextView) findViewById(R.id.a_device_info_model_number);
		phoneNumberView = (TextView) findViewById(R.id.a_device_info_phone_number);
		imeiView = (TextView) findViewById(R.id.a_device_info_imei);

		phoneNumberEditButton = (Button) findViewById(R.id.a_device_info_phone_number_edit);
		phoneNumberEditButton.setOnClickListener(new DeviceInfoClickListener(this, 0));
		phoneNumberCopyButton = (Button) findViewById(R.id.a_device_info_phone_number_copy_to_clipboard);
		phoneNumberCopyButton.setOnClickListener(new DeviceInfoClickListener(this, 1));
		Button imeiCopyButton = (Button) findViewById(R.id.a_device_info_imei_copy_to_clipboard);
		imeiCopyButton.setOnClickListener(new DeviceInfoClickListener(this, 2));

		// Hide the left button

		Button cancelButton = (Button) findViewById(R.id.button1);
		cancelButton.setVisibility(View.GONE);

		// Configure the right button
		Button okButton = (Button) findViewById(R.id.button2);
		okButton.setText(R.string.ok_uppercase);
		okButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Get the id of the view
		int viewId = v.getId();

		// In onCreate this handler is registered only on okButton, so button2 is the case reached
		// in practice; any other id falls to default and does nothing.
		switch (viewId) {

		case R.id.button1:
			finish();
			break;

		case R.id.button2:
			// Don't save or delete anything, just finish
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.device_info_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation behaves like Back, and returning true marks the item as handled so the
			// superclass does not process it again.
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
