/*
 * Switches a mileage rate step between its standard and custom sections when the radio selection
 * changes. It then enables the Done action based on whether the visible section has usable data.
 */
package app.callbacks;

import android.view.View;
import android.widget.RadioGroup;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.MileageRateCountryDetails;
import com.synovia.mycartracks.support.PreferenceStore;

public final class RateTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final MileageRateStepFragment owner;

    public RateTypeCheckedListener(MileageRateStepFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every checked id other than rb_standard is treated as custom.
        if (checkedId == R.id.rb_standard) {
            owner.standardSection.setVisibility(View.VISIBLE);
            owner.customSection.setVisibility(View.GONE);
            MileageRateCountryDetails details =
                    PreferenceStore.getMileageRateTempDetails(owner.prefs);
            // Standard mode needs stored temporary details with at least one rate; null details,
            // null rates or an empty array disable Done.
            owner.setDoneEnabled(details != null
                    && details.getRates() != null
                    && details.getRates().length != 0);
        } else {
            owner.standardSection.setVisibility(View.GONE);
            owner.customSection.setVisibility(View.VISIBLE);
            // Custom mode defers to the fragment's own check of the entered rate.
            owner.setDoneEnabled(owner.hasValidRate());
        }
    }
}
