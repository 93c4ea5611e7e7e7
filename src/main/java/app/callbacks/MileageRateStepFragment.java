package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.mileage.MileageRatesConfigActivity;
import com.synovia.mycartracks.model.MileageRateCustomDetails;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.MileageRatesWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rate step of the mileage-rate setup. In the country flow it asks the server for the rates of the
 * country chosen on the first page (MileageRatesWorker, REQUEST_COUNTRY_SPECIFIC_DATA) and, when it
 * answers, MainUiTask kind 1 shows them in the standard table, or the custom section alone if the
 * country has none. The custom section (also the only page of the custom flow) takes a default rate,
 * its currency and rates per year. Done (StepClickListener kind 2) saves what is chosen.
 */
public class MileageRateStepFragment extends Fragment {

    public SharedPreferences prefs;

    public View standardProgress;
    public View configParent;
    public TextView noRatesText;
    public RadioGroup rateGroup;
    public View standardSection;
    public TableLayout standardTable;
    public View customSection;

    public EditText rateInput;
    public MaterialAutoCompleteTextView currencyInput;
    public LinearLayout customRatesContainer;

    public MaterialButton doneButton;

    /** Country whose rates were last requested; a new country on the first page requests again. */
    public String loadedCountryCode;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_mileage_rates_config_step2, container, false);

        MileageRatesConfigActivity activity = (MileageRatesConfigActivity) requireActivity();
        this.prefs = PreferenceStore.getPreferences(requireContext());
        this.doneButton = activity.btnDone;

        this.standardProgress = view.findViewById(R.id.standard_progress);
        this.configParent = view.findViewById(R.id.config_parent);
        this.noRatesText = view.findViewById(R.id.no_rates_text);
        this.rateGroup = view.findViewById(R.id.rate_group);
        this.standardSection = view.findViewById(R.id.standard_section);
        this.standardTable = view.findViewById(R.id.table_standard_rates);
        this.customSection = view.findViewById(R.id.custom_section);
        this.rateInput = view.findViewById(R.id.custom_rate);
        this.currencyInput = view.findViewById(R.id.custom_currency);
        this.customRatesContainer = view.findViewById(R.id.custom_rates_container);

        // currency dropdown: the ISO codes, opened on click only
        List<String> currencies = new ArrayList<>();
        for (Currency currency : Currency.getAvailableCurrencies()) {
            currencies.add(currency.getCurrencyCode());
        }
        currencies.sort(null);
        this.currencyInput.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_dropdown_item_1line, currencies));
        this.currencyInput.setOnClickListener(new RateYearClickListener(this, 0));
        view.findViewById(R.id.add_custom_rate).setOnClickListener(new RateYearClickListener(this, 1));

        // the values are checked again on every change
        TextChangeWatcher watcher = new TextChangeWatcher(this, 0);
        this.rateInput.addTextChangedListener(watcher);
        this.currencyInput.addTextChangedListener(watcher);
        FocusChangeListener focusListener =
                new FocusChangeListener(new EditText[]{this.rateInput, this.currencyInput}, 1);
        this.rateInput.setOnFocusChangeListener(focusListener);
        this.currencyInput.setOnFocusChangeListener(focusListener);

        // the custom rate saved before fills the custom section
        MileageRateCustomDetails custom = PreferenceStore.getMileageRateCustomDetails(this.prefs);
        if (custom != null) {
            if (custom.getDefaultRate() > 0.0d) {
                this.rateInput.setText(String.valueOf(custom.getDefaultRate()));
            }
            if (!TextUtils.isEmpty(custom.getDefaultCurrency())) {
                this.currencyInput.setText(custom.getDefaultCurrency(), false);
            }
            if (custom.getYearRates() != null) {
                for (MileageRateCustomDetails.YearRate yearRate : custom.getYearRates()) {
                    addYearRow(inflater, yearRate);
                }
            }
        }

        this.rateGroup.setOnCheckedChangeListener(new RateTypeCheckedListener(this));

        if ("CUSTOM_RATE".equals(activity.mode)) {
            // custom flow: the custom section alone, no server rates
            this.standardProgress.setVisibility(View.GONE);
            this.configParent.setVisibility(View.VISIBLE);
            this.noRatesText.setVisibility(View.GONE);
            this.rateGroup.setVisibility(View.GONE);
            this.standardSection.setVisibility(View.GONE);
            this.customSection.setVisibility(View.VISIBLE);
            this.rateGroup.check(R.id.rb_custom);
        }
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        MileageRatesConfigActivity activity = (MileageRatesConfigActivity) requireActivity();
        if ("CUSTOM_RATE".equals(activity.mode)) {
            setDoneEnabled(hasValidRate());
            return;
        }
        // country flow: this page becomes current after Next on the country page
        String countryCode = activity.selectedCountry != null ? activity.selectedCountry.countryCode : null;
        if (countryCode == null) {
            return;
        }
        if (countryCode.equals(this.loadedCountryCode)) {
            // same country as before: Done follows the rate type shown
            new RateTypeCheckedListener(this).onCheckedChanged(this.rateGroup, this.rateGroup.getCheckedRadioButtonId());
            return;
        }
        this.loadedCountryCode = countryCode;
        requestCountryRates(activity, countryCode);
    }

    /** Asks the worker for the country's rates; MainUiTask kind 1 shows the answer. */
    private void requestCountryRates(MileageRatesConfigActivity activity, String countryCode) {
        // the rates of another country must not stay as the temporary details
        PreferenceStore.setMileageRateTempDetails(null, this.prefs);
        this.rateGroup.check(R.id.rb_standard);
        setDoneEnabled(false);
        this.standardProgress.setVisibility(View.VISIBLE);
        this.configParent.setVisibility(View.GONE);

        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        values.put("syncType", "REQUEST_COUNTRY_SPECIFIC_DATA".toLowerCase());
        values.put("countryCode", countryCode);
        Data data = new Data.Builder().putAll(values).build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MileageRatesWorker.class);
        builder.setInputData(data);
        OneTimeWorkRequest request = builder.build();
        WorkManager workManager = WorkManager.getInstance(activity.getApplicationContext());
        workManager.enqueue(request);

        LiveData<WorkInfo> workInfo = workManager.getWorkInfoByIdLiveData(request.getId());
        workInfo.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo info) {
                if (info == null || !info.getState().isFinished()) {
                    return;
                }
                // only a request that succeeded counts as an answer with rates
                boolean succeeded = info.getState() == WorkInfo.State.SUCCEEDED;
                activity.runOnUiThread(new MainUiTask(1, MileageRateStepFragment.this, succeeded));
                workInfo.removeObserver(this);
            }
        });
    }

    /** The country has no standard rates (or the server did not answer): only a custom rate is offered. */
    public final void showCustomRatesOnly() {
        this.noRatesText.setVisibility(View.VISIBLE);
        this.rateGroup.setVisibility(View.GONE);
        this.standardSection.setVisibility(View.GONE);
        this.customSection.setVisibility(View.VISIBLE);
        this.rateGroup.check(R.id.rb_custom);
        setDoneEnabled(hasValidRate());
    }

    public final void setDoneEnabled(boolean enabled) {
        if (this.doneButton != null) {
            this.doneButton.setEnabled(enabled);
        }
    }

    /**
     * A custom rate is usable when the default rate is a number above 0 with a currency, and every
     * year row has a year (digits) and a rate above 0.
     */
    public final boolean hasValidRate() {
        if (this.currencyInput == null || TextUtils.isEmpty(this.currencyInput.getText().toString().trim())) {
            return false;
        }
        Double rate = parseRate(this.rateInput);
        if (rate == null || rate <= 0.0d) {
            return false;
        }
        for (int i = 0; i < this.customRatesContainer.getChildCount(); i++) {
            View row = this.customRatesContainer.getChildAt(i);
            TextView year = row.findViewById(R.id.custom_rate_year);
            Double yearRate = parseRate(row.findViewById(R.id.custom_rate_value));
            if (!TextUtils.isDigitsOnly(year.getText().toString().trim())
                    || TextUtils.isEmpty(year.getText().toString().trim()) || yearRate == null || yearRate <= 0.0d) {
                return false;
            }
        }
        return true;
    }

    /** The number in a rate field (a decimal comma is read as a point), or null if there is none. */
    public static Double parseRate(TextView field) {
        String text = field.getText().toString().trim().replace(',', '.');
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The years offered for a custom rate: this year and the ten before it, newest first. */
    public static String[] recentYears() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = new String[11];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(year - i);
        }
        return years;
    }

    /** One line of the standard rate table. */
    public static View bulletLabel(Context context, String label) {
        TextView view = new TextView(context);
        view.setTextAppearance(context, R.style.TextAppearance_Material3_BodyMedium);
        view.setText("\u2022 " + label);
        return view;
    }

    /** A saved year rate as a row of the custom section. */
    private void addYearRow(LayoutInflater inflater, MileageRateCustomDetails.YearRate yearRate) {
        View row = inflater.inflate(R.layout.li_item_custom_rate_year, this.customRatesContainer, false);
        MaterialAutoCompleteTextView yearInput = row.findViewById(R.id.custom_rate_year);
        yearInput.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_dropdown_item_1line, recentYears()));
        yearInput.setOnClickListener(v -> yearInput.showDropDown());
        yearInput.setText(String.valueOf(yearRate.getYear()), false);
        EditText rateValue = row.findViewById(R.id.custom_rate_value);
        rateValue.setText(String.valueOf(yearRate.getRate()));
        rateValue.addTextChangedListener(new TextChangeWatcher(this, 0));
        row.findViewById(R.id.remove_custom_rate).setOnClickListener(new ViewRemoveClickListener(0, this, row));
        this.customRatesContainer.addView(row);
    }
}
