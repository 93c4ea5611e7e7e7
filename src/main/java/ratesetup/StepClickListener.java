/*
 * Handles the Next, Previous and Done buttons of the mileage-rate setup pager. Next and Previous
 * move the activity's ViewPager one page, staying within the adapter's item count. Done finds the
 * rate step fragment and picks the country's standard rates or a custom rate from its radio group
 * and section visibility. It then writes that choice to PreferenceStore, queues server sync work
 * and finishes the activity. Each save path clears the other kind of rate and the temporary
 * details, so only one kind stays stored; a failed save disables Done and leaves the screen open.
 */
package ratesetup;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.callbacks.MileageRateStepFragment;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.mileage.MileageRatesConfigActivity;
import com.synovia.mycartracks.model.MileageRateCountryDetails;
import com.synovia.mycartracks.model.MileageRateCustomDetails;
import com.synovia.mycartracks.support.MileageRateUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.MileageRatesWorker;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Buttons of the mileage-rate setup: kind 0 = Next, 1 = Previous, 2 = Done (saves the rate chosen on
 * the rate step, tells the server and closes the screen).
 */
public final class StepClickListener implements View.OnClickListener {
    public final MileageRatesConfigActivity activity;
    public final int kind;

    public StepClickListener(MileageRatesConfigActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // The page is read once here; Next and Previous both step from this index.
        int current = activity.viewPager.getCurrentItem();
        switch (kind) {
            case 0: {
                // With two pages, Next on page 1 does nothing; with one page (custom flow), Next
                // never moves.
                if (current < activity.viewPager.getAdapter().getItemCount() - 1) {
                    activity.viewPager.setCurrentItem(current + 1);
                }
                break;
            }
            case 1: {
                if (current > 0) {
                    activity.viewPager.setCurrentItem(current - 1);
                }
                break;
            }
            default: {
                // If several rate step fragments are attached, the loop keeps the last one in the
                // fragment manager's list.
                MileageRateStepFragment step = null;
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof MileageRateStepFragment) {
                        step = (MileageRateStepFragment) fragment;
                    }
                }
                // The checks below read widgets of the step's view, so a step without a view ends
                // the click without saving or closing.
                if (step == null || step.getView() == null) {
                    return;
                }
                // The standard rates are used only when both conditions hold; a checked standard
                // button with a hidden section falls through to the custom path.
                boolean standard = step.rateGroup.getCheckedRadioButtonId() == R.id.rb_standard
                        && step.standardSection.getVisibility() == View.VISIBLE;
                if (standard ? !saveCountryRate(step) : !saveCustomRate(step)) {
                    // nothing usable: the rate is refused and Done stays off until it is mended
                    step.setDoneEnabled(false);
                    return;
                }
                activity.finish();
            }
        }
    }

    /** The country's standard rates fetched on the rate step become the rate in use. */
    private boolean saveCountryRate(MileageRateStepFragment step) {
        // The temporary details are the rates fetched for the chosen country; without at least one
        // rate nothing is saved.
        MileageRateCountryDetails details = PreferenceStore.getMileageRateTempDetails(step.prefs);
        if (details == null || details.getRates() == null || details.getRates().length == 0) {
            return false;
        }
        // The chosen details become the stored rate, and the custom and temporary entries are
        // cleared so that only the country rate remains.
        PreferenceStore.setMileageRateDetails(details, step.prefs);
        PreferenceStore.setMileageRateCustomDetails(null, step.prefs);
        PreferenceStore.setMileageRateTempDetails(null, step.prefs);
        PreferenceStore.setMileageRatesDisabled(false, step.prefs);
        PreferenceStore.setMileageRatesEnabled(true, step.prefs);

        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        // The worker receives the lower-cased sync type together with the country code to sync.
        values.put("syncType", "SYNC_COUNTRY".toLowerCase());
        values.put("countryCode", details.getCountryCode());
        Data data = new Data.Builder().putAll(values).build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MileageRatesWorker.class);
        builder.setInputData(data);
        WorkManager.getInstance(activity.getApplicationContext()).enqueue(builder.build());
        return true;
    }

    /**
     * The default rate, its currency and the rates per year become the custom rate in use. The
     * server gets the default rate effective from the start of time and each year rate from
     * 1 January of its year (MileageRatesWorker reads them back in that order, the default first).
     */
    private boolean saveCustomRate(MileageRateStepFragment step) {
        // hasValidRate is checked first so that parseRate below reads a usable default rate.
        if (!step.hasValidRate()) {
            return false;
        }
        MileageRateCustomDetails details = new MileageRateCustomDetails();
        double defaultRate = MileageRateStepFragment.parseRate(step.rateInput);
        String currency = step.currencyInput.getText().toString().trim();
        details.setDefaultRate(defaultRate);
        details.setDefaultCurrency(currency);
        // Each child row of the container becomes one year rate, in the same order as the rows
        // appear on screen.
        for (int i = 0; i < step.customRatesContainer.getChildCount(); i++) {
            View row = step.customRatesContainer.getChildAt(i);
            int year = Integer.parseInt(((android.widget.TextView) row.findViewById(R.id.custom_rate_year))
                    .getText().toString().trim());
            double rate = MileageRateStepFragment.parseRate(row.findViewById(R.id.custom_rate_value));
            details.getYearRates().add(new MileageRateCustomDetails.YearRate(year, rate));
        }

        // Mirrors the country path: the custom details are stored and the country and temporary
        // entries are cleared before the flags are set.
        PreferenceStore.setMileageRateCustomDetails(details, step.prefs);
        PreferenceStore.setMileageRateDetails(null, step.prefs);
        PreferenceStore.setMileageRateTempDetails(null, step.prefs);
        PreferenceStore.setMileageRatesDisabled(false, step.prefs);
        PreferenceStore.setMileageRatesEnabled(true, step.prefs);

        MileageRateUtils.enqueueCustomRateSync(defaultRate, new Date(0L), currency);
        Calendar calendar = Calendar.getInstance();
        for (MileageRateCustomDetails.YearRate yearRate : details.getYearRates()) {
            // clear() resets every field, so each year rate starts at midnight local time on 1
            // January of its year, with no leftover time of day.
            calendar.clear();
            calendar.set(yearRate.getYear(), Calendar.JANUARY, 1);
            MileageRateUtils.enqueueCustomRateSync(yearRate.getRate(), calendar.getTime(), currency);
        }
        return true;
    }
}
