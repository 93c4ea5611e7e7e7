/*
 * Feeds a list of Car objects to a spinner, drawing each row with the car's year value as a color
 * swatch and a "brand - model" label. The selected car id is read from the app's private
 * SharedPreferences at construction, and the adapter registers itself as a listener so later
 * writes to that key update selectedCarId. Drop-down rows mark that car as checked. The
 * inflaterHolder supplies a base inflater and an optional themed drop-down inflater, which both
 * view methods use in preference to the base one when set.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.ThemedSpinnerAdapter;

import app.lambdas.AnalyticsSink;
import app.lambdas.StringFormatter;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;

import de.hdodenhof.circleimageview.CircleImageView;

import logging.AppLog;

import themes.ThemedContextWrapper;

import java.util.ArrayList;

public final class CarSpinnerAdapter extends ArrayAdapter implements SharedPreferences.OnSharedPreferenceChangeListener, ThemedSpinnerAdapter {
    public final AnalyticsSink inflaterHolder;
    /**
     * -1 means no stored selection; otherwise it is compared against each car's id in
     * getDropDownView.
     */
    public long selectedCarId;

    public CarSpinnerAdapter(Context context, ArrayList<Car> cars) {
        super(context, R.layout.li_car_select_spinner_item, cars);
        // Stays -1 if the preferences are null or hold no value for the key.
        selectedCarId = -1;
        inflaterHolder = new AnalyticsSink(context);
        SharedPreferences prefs = getContext().getSharedPreferences("com.synovia.mycartracks", 0);
        if (prefs != null) {
            selectedCarId = prefs.getLong("preference_selected_car_id", -1);
            // Registration happens only when preferences were obtained, so only then do later
            // changes reach onSharedPreferenceChanged.
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // fall back to the default inflater when no drop-down theme is set
        LayoutInflater inflater = (LayoutInflater) inflaterHolder.dropDownInflater;
        if (inflater == null) {
            inflater = (LayoutInflater) inflaterHolder.inflater;
        }
        // A new row is inflated on every call; the passed convertView is replaced, not reused.
        convertView = inflater.inflate(R.layout.li_car_select_spinner_item, parent, false);
        Car car = (Car) getItem(position);
        ((CircleImageView) convertView.findViewById(R.id.li_car_select_selected_row_color)).setCircleBackgroundColor(car.year);
        TextView nameSelected = (TextView) convertView.findViewById(R.id.li_car_select_selected_row_name);
        StringBuffer buf = new StringBuffer();
        buf.append(car.brand);
        // Brand "Ford" with model "Focus" gives "Ford - Focus"; an empty or null model leaves just
        // "Ford".
        if (!TextUtils.isEmpty(car.model)) {
            buf.append(" - " + car.model);
        }
        nameSelected.setText(buf.toString());
        return convertView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Object[] objArr = new Object[0];
        AppLog.logger.log("tu!", objArr);
        // fall back to the default inflater when no drop-down theme is set
        LayoutInflater inflater = (LayoutInflater) inflaterHolder.dropDownInflater;
        if (inflater == null) {
            inflater = (LayoutInflater) inflaterHolder.inflater;
        }
        int res = R.layout.li_car_select_spinner_dropdown_item;
        convertView = inflater.inflate(res, parent, false);
        CheckedTextView carNameText = convertView.findViewById(R.id.li_car_select_row_name);
        Car car = (Car) getItem(position);

        View imageView = convertView.findViewById(R.id.li_car_select_row_color);
        imageView.setBackgroundColor(car.year);

        StringBuffer buf = new StringBuffer();
        // Null parts become empty and both are trimmed, so brand " Ford " with a null model shows
        // "Ford".
        String brand = car.brand != null ? car.brand.trim() : "";
        String model = car.model != null ? car.model.trim() : "";
        buf.append(brand);
        if (model != null && !model.equals("")) {
            buf.append(" - " + model);
        }
        carNameText.setText(buf.toString());
        // with no stored selection the first car counts as selected
        if (car.id == selectedCarId || (selectedCarId == -1 && position == 0)) {
            // Only ever set to true; since the row was just inflated, no checked state carries
            // over from an earlier row.
            carNameText.setChecked(true);
        }
        return convertView;
    }

    /**
     * Null when no drop-down theme has been set, otherwise the theme of the drop-down inflater's
     * context.
     */
    public Resources.Theme getDropDownViewTheme() {
        LayoutInflater inflater = (LayoutInflater) inflaterHolder.dropDownInflater;
        return inflater == null ? null : inflater.getContext().getTheme();
    }

    /**
     * A null theme clears the drop-down inflater, the context's own theme reuses the base
     * inflater, and any other theme gets an inflater over a ThemedContextWrapper of the context.
     */
    public void setDropDownViewTheme(Resources.Theme theme) {
        Context context = (Context) inflaterHolder.context;
        if (theme == null) {
            inflaterHolder.dropDownInflater = null;
        } else if (theme.equals(context.getTheme())) {
            inflaterHolder.dropDownInflater = (LayoutInflater) inflaterHolder.inflater;
        } else {
            inflaterHolder.dropDownInflater = LayoutInflater.from(new ThemedContextWrapper(context, theme));
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Object[] objArr = new Object[0];
        AppLog.logger.log(StringFormatter.concat("MyCarTracksSettings: onSharedPreferences changed ", key), objArr);
        // Other keys and a null key are only logged; selectedCarId is left unchanged.
        if (key != null && key.equals("preference_selected_car_id")) {
            selectedCarId = sharedPreferences.getLong("preference_selected_car_id", -1);
        }
    }
}
