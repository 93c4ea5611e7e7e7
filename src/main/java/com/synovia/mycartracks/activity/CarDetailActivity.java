/*
 * Edits or creates a car record. The "carId" intent extra selects the mode: a negative value,
 * including the -1 default when the extra is absent, fills the form with defaults and a random
 * color. Any other id loads the Car through MyTracksProviderUtilsImpl and fills the form from it,
 * finishing the activity if no car is found. Distances are shown in kilometers or miles according
 * to the metric-units preference. The color view and the color button share one click listener,
 * and toolbar menu clicks go to a MyTracksProviderUtilsImpl built on this activity.
 */
package com.synovia.mycartracks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.c_2;
import androidx.appcompat.widget.Toolbar;

import app.callbacks.DispatchClickListener;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;

import logging.AppLog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Random;

public class CarDetailActivity extends ComponentActivity {

    public static final int DEFAULT_FLAG = 0;
    public SharedPreferences preferences;
    public Toolbar toolbar;
    public View colorView;
    public TextInputLayout nameInputLayout;
    public EditText nameField;
    public EditText descriptionField;
    public EditText shareToField;
    public TextInputLayout odometerInputLayout;
    public EditText odometerField;
    public TextInputLayout shareToInputLayout;

    /**
     * A negative value means a new car; any other value is the id loaded in onCreate.
     */
    public Long carId;
    /**
     * Current color as an opaque ARGB int, either random for a new car or taken from the loaded
     * car.
     */
    public int color;
    public boolean metricUnits;
    /**
     * One instance serves both the color view and the floating color button.
     */
    public final c_2 colorClickListener = new c_2(this, 17);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_car_detail);

        // Initialize toolbar
        this.toolbar = (Toolbar) findViewById(R.id.a_car_detail_toolbar);

        String labelText = getString(R.string.car_detail);
        this.toolbar.setTitle(labelText);

        // Set the back button icon and click listener
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        this.toolbar.setNavigationOnClickListener(new DispatchClickListener(this, 10));

        // Set up the menu for the toolbar
        this.toolbar.getMenu().clear();
        this.toolbar.inflateMenu(R.menu.car_detail_menu);
        this.toolbar.setOnMenuItemClickListener(new MyTracksProviderUtilsImpl(this, 24));

        // Initialize the shared preferences
        this.preferences = getSharedPreferences("com.synovia.mycartracks", 0);
        this.metricUnits = preferences.getBoolean(getString(R.string.metric_units_key), true);

        // Retrieve car ID from intent extras
        Intent intent = getIntent();
        this.carId = intent.getLongExtra("carId", -1L);

        // Set the title based on whether the car is new or existing
        if (this.carId < 0L) {
            AppLog.logger.log("add new car", new Object[0]);
            // setTitle is overridden below to write to the toolbar, so it must run after the
            // toolbar field is assigned above; before that, it would do nothing.
            setTitle(R.string.car_add_new);
        } else {
            setTitle(R.string.car_edit);
        }

        // Initialize views
        this.colorView = findViewById(R.id.a_car_detail_color);
        this.colorView.setOnClickListener(this.colorClickListener);
        this.nameInputLayout = (TextInputLayout) findViewById(R.id.a_car_detail_name_input_layout);
        this.nameField = (EditText) findViewById(R.id.a_car_detail_name);
        this.descriptionField = (EditText) findViewById(R.id.a_car_detail_description);
        this.odometerInputLayout = (TextInputLayout) findViewById(R.id.a_car_detail_odometer_start_input_layout);
        this.odometerField = (EditText) findViewById(R.id.a_car_detail_odometer_start);
        this.shareToInputLayout = (TextInputLayout) findViewById(R.id.a_car_detail_share_to_input_layout);
        this.shareToField = (EditText) findViewById(R.id.a_car_detail_share_to);

        FloatingActionButton colorButton = findViewById(R.id.a_car_detail_choose_color);
        colorButton.setOnClickListener(this.colorClickListener);

        if (this.metricUnits) {
            // The helper text names the unit the odometer value is entered in.
            this.odometerInputLayout.setHelperText(getString(R.string.odometer_start_helper_text, getString(R.string.kilometers_long)));
        } else {
            this.odometerInputLayout.setHelperText(getString(R.string.odometer_start_helper_text, getString(R.string.miles_long)));
        }

        // Set initial values based on whether the car is new or existing
        if (this.carId < 0L) {
            this.nameField.setText(getString(R.string.new_car_name));
            this.descriptionField.setText("");
            // A new car starts at "0.0", formatted the same way as loaded values.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            this.odometerField.setText(decimalFormat.format(0.0));
            Random random = new Random();
            // Each channel is drawn from 0 to 255, and Color.rgb sets alpha to 255, so the color
            // is always opaque.
            this.color = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
            this.colorView.setBackgroundColor(this.color);

            AppLog.logger.log("randomColor: " + this.color, new Object[0]);
            // Returning here skips the database load, which applies only to existing cars.
            return;
        }

        Car car = new MyTracksProviderUtilsImpl(getContentResolver(),22).getCarById(this.carId);
        // finish does not end onCreate, so the return is needed to avoid reading fields of a null
        // car.
        if (car == null) {
            finish();
            return;
        }
        this.nameField.setText(car.brand);
        this.descriptionField.setText(car.model);

        // The stored fuelConsumption value is treated as meters. For example, 12345 becomes 12.345
        // km, shown as "12.3", or about 7.67 miles, shown as "7.7", after HALF_UP rounding to one
        // decimal.
        double odometerValue = car.fuelConsumption;
        if(this.metricUnits) {
            odometerValue /= 1000;
        } else {
            odometerValue *= 0.000621371192;
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        this.odometerField.setText(decimalFormat.format(odometerValue));
        // The color is read from the car's year field and painted on the swatch.
        this.color = car.year;
        this.colorView.setBackgroundColor(this.color);

        AppLog.logger.log("car.getColor(): " + car.year, new Object[0]);

        TextView textView = this.shareToField;
        // Semicolons in the stored list are shown as a comma and a space, so "a;b" appears as "a,
        // b". A null value is passed through unchanged and shows as empty text.
        String licensePlateMap = car.licensePlate;
        if(licensePlateMap != null) {
            licensePlateMap = licensePlateMap.replace(";", ", ");
        }
        textView.setText(licensePlateMap);

    }


    /**
     * Both setTitle overrides send titles to the toolbar and do nothing while it is still
     * unassigned.
     */
    @Override
    public final void setTitle(CharSequence str) {
        if(this.toolbar != null) {
            this.toolbar.setTitle(str);
        }
    }

    @Override
    public final void setTitle(int value) {
        if(this.toolbar != null) {
            this.toolbar.setTitle(value);
        }
    }
}
