package app.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.synovia.mycartracks.activity.mileage.MileageRatesConfigActivity;
import ratesetup.CountryOption;

/** Item click listener for the country autocomplete field. Enables the next button when the chosen item has a code and stores that item in the activity. */
public final class MileageRateItemClickListener implements AdapterView.OnItemClickListener {
    public final MileageCountryFragment owner;
    public final ArrayAdapter adapter;

    public MileageRateItemClickListener(MileageCountryFragment owner, ArrayAdapter adapter) {
        super();
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        CountryOption country = (CountryOption) adapter.getItem(position);
        boolean mileageRateValid = country != null && !TextUtils.isEmpty(country.countryCode);
        MileageRatesConfigActivity activity = (MileageRatesConfigActivity) owner.countryListener;
        // The button follows every click, but the stored choice is replaced only by a valid one.
        activity.btnNext.setEnabled(mileageRateValid);
        if (mileageRateValid) {
            activity.selectedCountry = country;
        }
    }
}
