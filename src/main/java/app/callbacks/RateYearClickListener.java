/*
 * Handles clicks on the mileage rate step: option 0 opens the currency dropdown, and any other
 * value appends a custom-rate row to customRatesContainer. Each row gets a year dropdown filled
 * from MileageRateStepFragment.recentYears(), preset to the previous calendar year when that year
 * is listed, and a remove button that takes out just that row.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.synovia.mycartracks.R;

import java.util.Calendar;

public final class RateYearClickListener implements View.OnClickListener {
    public final int option;
    public final MileageRateStepFragment fragment;

    public RateYearClickListener(final MileageRateStepFragment fragment, int option) {
        this.option = option;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.option) {
            case 0: {
                this.fragment.currencyInput.showDropDown();
                return;
            }
            default: {
                final MileageRateStepFragment instance = this.fragment;
                // Inflated with attachToRoot false; the row joins the container only through
                // addView at the end.
                View view2 = LayoutInflater.from(instance.getContext())
                        .inflate(R.layout.li_item_custom_rate_year, instance.customRatesContainer, false);
                MaterialAutoCompleteTextView autoTextView = (MaterialAutoCompleteTextView) view2.findViewById(R.id.custom_rate_year);
                String[] years = MileageRateStepFragment.recentYears();
                ArrayAdapter adapterYear = new ArrayAdapter(instance.requireContext(), android.R.layout.simple_dropdown_item_1line, years);
                autoTextView.setAdapter(adapterYear);
                final MaterialAutoCompleteTextView finalDropdown = autoTextView;
                autoTextView.setOnClickListener((view3) -> {
                    finalDropdown.showDropDown();
                });

                // Pre-select last year
                String defaultRateYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
                // Compares the first 11 entries against the year before the current one, so
                // recentYears() must return at least 11; when none matches, the field stays empty.
                for (int i = 0; i < 11; i++) {
                    if (years[i].equals(defaultRateYear)) {
                        // Passing false keeps the dropdown from filtering and opening.
                        autoTextView.setText(defaultRateYear, false);
                        break;
                    }
                }

                // Set up the remove button click listener
                View removeRateButton = view2.findViewById(R.id.remove_custom_rate);
                removeRateButton.setOnClickListener((v) -> {
                    // Removes only the row this button belongs to.
                    instance.customRatesContainer.removeView(view2);
                });

                // Add the view to the container
                instance.customRatesContainer.addView(view2);
            }
        }
    }


}
