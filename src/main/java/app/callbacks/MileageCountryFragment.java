/*
 * Runs the first step of the mileage rate setup. It builds a country list from two parallel
 * string-array resources and shows it in a dropdown that can only be picked from, not typed into.
 * It can also preselect a country passed in the arguments. The host must implement
 * CountrySelectionListener; preselection also casts it to MileageRatesConfigActivity to enable its
 * next button and store the chosen country. Later picks go through MileageRateItemClickListener.
 */
package app.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import ratesetup.CountryOption;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.mileage.MileageRatesConfigActivity;
import com.synovia.mycartracks.model.MileageRateCountryDetails;

import java.util.ArrayList;

public class MileageCountryFragment extends Fragment {

    public MaterialAutoCompleteTextView countryDropdown;
    public ArrayList countryList;
    public CountrySelectionListener countryListener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive the selection.
        if (context instanceof CountrySelectionListener) {
            countryListener = (CountrySelectionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnCountrySelectedListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_mileage_rates_config_step1, container, false);

        countryDropdown = view.findViewById(R.id.ac_country);

        // Load arrays from resources
        String[] countryIds = getResources().getStringArray(R.array.country_ids);
        String[] countryNames = getResources().getStringArray(R.array.country_names);

        // Build list of CountryOption objects
        countryList = new ArrayList();
        // Pairs ids and names by index; country_ids needs at least as many entries as
        // country_names, or this loop throws.
        for (int i = 0; i < countryNames.length; i++) {
            countryList.add(new CountryOption(countryIds[i], countryNames[i]));
        }

        // Bind to dropdown
        ArrayAdapter adapter = new ArrayAdapter(
                requireContext(),
                android.R.layout.simple_dropdown_item_1line,
                countryList
        );
        countryDropdown.setAdapter(adapter);
        countryDropdown.setThreshold(1); // show suggestions after 1 char
        countryDropdown.setInputType(InputType.TYPE_NULL); // stops keyboard
        // Do not allow user to edit body of field, only dropdown
        countryDropdown.setFocusable(false);
        countryDropdown.setCursorVisible(false);
        countryDropdown.setLongClickable(false);

        // Open dropdown when clicked
        countryDropdown.setOnClickListener(v -> {
            countryDropdown.showDropDown();     // show dropdown
            countryDropdown.clearFocus();       // clear focus so closing a menu doesn't force it open
        });

        MileageRateCountryDetails preselectedCountry = null;
        if (getArguments() != null) {
            // The key preselect_country_details holds a serialized MileageRateCountryDetails; with
            // no arguments or no entry, nothing is preselected.
            preselectedCountry = (MileageRateCountryDetails) getArguments().getSerializable("preselect_country_details");
        }

        // A null or empty country code skips the search.
        if (preselectedCountry != null && !TextUtils.isEmpty(preselectedCountry.getCountryCode())) {
            for (int i = 0; i < countryList.size(); i++) {
                if (preselectedCountry.getCountryCode().equals(((CountryOption) countryList.get(i)).countryCode)) {
                    // Passing false sets the text without filtering, so the suggestion list does
                    // not open.
                    countryDropdown.setText(((CountryOption) countryList.get(i)).countryName, false);
                    MileageRatesConfigActivity activity = (MileageRatesConfigActivity) countryListener;
                    activity.btnNext.setEnabled(true);
                    activity.selectedCountry = (CountryOption) countryList.get(i);
                    // Only the first country with a matching code is used; with no match, the
                    // field stays empty and the button state is left as it was.
                    break;
                }
            }

        }

        // Handle selection
        countryDropdown.setOnItemClickListener(new MileageRateItemClickListener(this, adapter));

        countryDropdown.setOnClickListener(v -> {
            countryDropdown.showDropDown();
        });
        // Focus changes go to FocusChangeListener with code 0.
        countryDropdown.setOnFocusChangeListener(new FocusChangeListener(this, 0));

        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to a detached host.
        countryListener = null;
    }

}
