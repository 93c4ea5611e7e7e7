/*
 * Wraps a car spinner. The constructor inflates the layout into this view and connects the spinner
 * to an adapter that starts with an empty list. The chosen car id and the change listener are
 * private fields that outside code reads and writes through the static accessors. The adapter is
 * exposed so that cars can be added to it.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.CarSpinnerAdapter;

import java.util.ArrayList;

public class CarSelectView extends LinearLayout {

  private static final String TAG = CarSelectView.class.getSimpleName();
  private Context context;
  private CarSpinnerAdapter carSpinnerAdapter;
  private Spinner carSpinner;
  /**
   * Holds -1 until setSelectedCarIdOf stores another id.
   */
  private long selectedCarId = -1;
  private ItemCallback carChangeListener;

  public CarSelectView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    init(attrs);
  }

  public static ItemCallback getCarChangeListenerOf(CarSelectView carSelectView) {
    return carSelectView.carChangeListener;
  }

  public static CarSpinnerAdapter getCarSpinnerAdapterOf(CarSelectView carSelectView) {
    return carSelectView.carSpinnerAdapter;
  }

  public static void setSelectedCarIdOf(CarSelectView carSelectView, long carId) {
    carSelectView.selectedCarId = carId;
  }

  private void init(AttributeSet attrs) {
    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View carSelectView = inflater.inflate(R.layout.li_car_select, this);

    carSpinner = (Spinner) carSelectView.findViewById(R.id.li_car_select_spinner);
    // Starts empty; cars must be added through getCarSpinnerAdapter before the spinner has
    // anything to select.
    carSpinnerAdapter = new CarSpinnerAdapter(getContext(), new ArrayList<>());
    carSpinner.setAdapter(carSpinnerAdapter);
    // Selection events go to a listener built with this view and the value 1.
    carSpinner.setOnItemSelectedListener(new androidx.preference.b_2(this, 1));
  }

  public Spinner getCarSpinner() {
    return carSpinner;
  }

  public CarSpinnerAdapter getCarSpinnerAdapter() {
    return carSpinnerAdapter;
  }

  /**
   * Only stores the callback; it is read back through getCarChangeListenerOf.
   */
  public void setOnCarChangeListener(ItemCallback carChangeListener) {
    this.carChangeListener = carChangeListener;
  }
}
