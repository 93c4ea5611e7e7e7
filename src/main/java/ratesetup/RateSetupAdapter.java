package ratesetup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.callbacks.MileageCountryFragment;
import app.callbacks.MileageRateStepFragment;

import com.synovia.mycartracks.activity.mileage.MileageRatesConfigActivity;
import com.synovia.mycartracks.support.PreferenceStore;

/**
 * Pages of the mileage-rate setup. The country flow has the country page and then the rate step;
 * the custom flow ("CUSTOM_RATE") has the rate step alone.
 */
public final class RateSetupAdapter extends FragmentStateAdapter {

    public final MileageRatesConfigActivity host;

    public RateSetupAdapter(FragmentActivity activity, MileageRatesConfigActivity host) {
        super(activity);
        this.host = host;
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0 && !"CUSTOM_RATE".equals(host.mode)) {
            // the country saved before is preselected
            MileageCountryFragment fragment = new MileageCountryFragment();
            Bundle args = new Bundle();
            args.putSerializable("preselect_country_details", PreferenceStore.getMileageRateDetails(host.preferences));
            fragment.setArguments(args);
            return fragment;
        }
        return new MileageRateStepFragment();
    }

    @Override
    public int getItemCount() {
        return "CUSTOM_RATE".equals(host.mode) ? 1 : 2;
    }
}
