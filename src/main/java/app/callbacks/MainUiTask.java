/*
 * Runs one of three UI updates on behalf of a caller, chosen by `kind`: kind 0 passes `flag` to a
 * stats fragment's follow-last-point routine, kind 1 fills a mileage-rate setup screen, and any
 * other kind redraws a badge on an activity's account button. `payload` is cast to a different
 * type in each branch, so the caller must pair each kind with the matching object. For kind 1,
 * stored rate details are sorted and grouped by month/year and purpose, then built into a table of
 * headers and bullet labels. The badge branch keeps a static weak reference to the last badge it
 * attached, so each run can detach that badge before adding a new one.
 */
package app.callbacks;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.model.MileageRate;
import com.synovia.mycartracks.model.MileageRateCountryDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import comparators.RateSortComparator;
import provider.Tier;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

public final class MainUiTask implements Runnable {

    /**
     * Selects the branch in `run`: 0 and 1 are handled explicitly and every other value falls to
     * the badge branch.
     */
    public final int kind;
    /**
     * The object the chosen branch acts on: a `CallbackRef` for kind 0, a
     * `MileageRateStepFragment` for kind 1, and a `MainActivity3` otherwise; a mismatch fails with
     * a `ClassCastException` at the cast.
     */
    public final Object payload;
    /**
     * Passed through for kind 0; for kind 1 it gates whether stored rates are shown at all;
     * otherwise it decides whether the badge is visible.
     */
    public final boolean flag;

    /**
     * Shared across all instances so a later run can find and detach the badge an earlier run
     * attached. Being weak, it may already be cleared, in which case nothing is detached.
     */
    private static WeakReference<BadgeDrawable> lastBadge;

    public MainUiTask(int kind, Object payload, boolean flag) {
        this.kind = kind;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int type = kind;
        boolean hasAccount = flag;
        Object target = payload;

        switch (type) {
            case 0: {
                // The fragment to act on is reached through the wrapper's `callbacks` field, not
                // taken from `payload` directly.
                StatsRecordingFragment cancelable = (StatsRecordingFragment) ((CallbackRef) target).callbacks;
                StatsRecordingFragment.followLastPoint2(cancelable, hasAccount);
                break;
            }
            case 1: {
                MileageRateStepFragment frag = (MileageRateStepFragment) target;
                // The progress indicator is replaced by the config area before any branch runs, so
                // it is hidden even when only custom rates end up shown.
                frag.standardProgress.setVisibility(View.GONE);
                frag.configParent.setVisibility(View.VISIBLE);

                if (hasAccount) {
                    MileageRateCountryDetails countryDetails = PreferenceStore.getMileageRateTempDetails(frag.prefs);
                    Context context = frag.requireContext();
                    View main = frag.getView();
                    // Standard rates are shown only when details exist and hold at least one rate;
                    // null details, a null array or an empty array all fall through to the
                    // custom-rates-only view.
                    if (countryDetails != null && countryDetails.getRates() != null && countryDetails.getRates().length != 0) {
                        // activate the standard section
                        if (frag.noRatesText != null) frag.noRatesText.setVisibility(View.GONE);
                        frag.rateGroup.setVisibility(View.VISIBLE);

                        frag.standardSection.setVisibility(View.VISIBLE);
                        frag.standardTable.setVisibility(View.VISIBLE);
                        frag.customSection.setVisibility(View.GONE);
                        if (frag.doneButton != null) frag.doneButton.setEnabled(true);
                        // If the fragment has no view yet, the standard section is made visible
                        // but no rows are built, leaving the table as it was.
                        if (main != null) {
                            // The unit word comes from the metric preference, which defaults to
                            // true, so kilometers are used when the preference has never been set.
                            String metric = frag.getString(
                                    frag.prefs.getBoolean(frag.getString(R.string.metric_units_key), true)
                                            ? R.string.kilometer : R.string.mile
                            );

                            TableLayout standardLayout = main.findViewById(R.id.table_standard_rates);
                            // The table is cleared first so repeated runs rebuild it rather than
                            // append duplicate rows.
                            standardLayout.removeAllViews();

                            List<MileageRate> allRates = Arrays.asList(countryDetails.getRates()).stream()
                                    .sorted(new RateSortComparator(4))
                                    .collect(Collectors.toList());

                            // A `LinkedHashSet` keeps each purpose once, in the order of its first
                            // appearance in the sorted list; this order is reused for every
                            // month/year block below.
                            Set<String> purposeSet = allRates.stream().map(MileageRate::getPurpose)
                                    .collect(Collectors.toCollection(LinkedHashSet::new));

                            Map<String, Map<String, MileageRate>> ratesByEffective = new LinkedHashMap<>();

                            // Effective times are bucketed by month and year only, so two rates in
                            // the same month share one header.
                            DateFormat effectiveFormat = new SimpleDateFormat("M/yyyy", Locale.getDefault());

                            for (MileageRate rate : allRates) {
                                String date = effectiveFormat.format(new Date(rate.getEffectiveTime()));
                                Map<String, MileageRate> entry = ratesByEffective.computeIfAbsent(date, e -> new LinkedHashMap<>());
                                // Within one month/year bucket each purpose keeps a single rate;
                                // if two rates share both, the later one in sorted order replaces
                                // the earlier.
                                entry.put(rate.getPurpose(), rate);
                            }

                            // Only the first three month/year keys, in the order the sorted rates
                            // first produced them, are rendered; with five distinct months the
                            // last two are dropped.
                            List<String> effectiveDates = ratesByEffective.keySet().stream()
                                    .limit(3)
                                    .collect(Collectors.toList());
                            // The country's default currency fills in for simple rates with an
                            // empty currency and is used for every tiered label.
                            String defaultCurrency = countryDetails.getCountryDefaultCurrency();
                            for (String effectiveDate : effectiveDates) {
                                TextView header = new TextView(context);
                                header.setTextAppearance(context, R.style.TextAppearance_Material3_BodyMedium);
                                header.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                                header.setText(frag.getString(R.string.effective) + " " + effectiveDate);
                                // Six density-independent pixels of top and bottom padding; on a
                                // screen with density 2.0 this gives 12 px.
                                header.setPadding(0, (int) (6 * frag.getResources().getDisplayMetrics().density), 0, (int) (6 * frag.getResources().getDisplayMetrics().density));
                                standardLayout.addView(header);

                                Map<String, MileageRate> rateEntry = ratesByEffective.get(effectiveDate);
                                for (String purpose : purposeSet) {
                                    MileageRate rate = rateEntry.get(purpose);
                                    // A purpose seen in some month but not in this one is skipped
                                    // for this header.
                                    if (rate == null) continue;

                                    TextView purposeView = new TextView(context);
                                    purposeView.setTextAppearance(context, R.style.TextAppearance_Material3_BodyMedium);
                                    purposeView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                                    purposeView.setText(purpose);
                                    standardLayout.addView(purposeView);

                                    String rateType = rate.getRateType();

                                    if ("simple".equals(rateType)) {
                                        String label = String.format(Locale.getDefault(), "%.3f %s/%s",
                                                rate.getRate(), TextUtils.isEmpty(rate.getCurrency()) ? defaultCurrency : rate.getCurrency(),
                                                metric);
                                        // Simple rates print with three decimals, e.g. a rate of
                                        // 0.3 becomes "0.300" followed by currency/unit.
                                        standardLayout.addView(MileageRateStepFragment.bulletLabel(context, label));
                                    } else if ("tiered".equals(rateType) && rate.getTiers() != null && rate.getTiers().length > 0) {
                                        List<Tier> tiers = Arrays.asList(rate.getTiers());
                                        // `Arrays.asList` is backed by the rate's own array, so
                                        // this sort reorders the tiers stored in the rate; a null
                                        // start sorts as 0.
                                        tiers.sort(Comparator.comparingDouble(tt -> tt.start != null ? tt.start : 0.0));
                                        for (int i = 0; i < tiers.size(); i++) {
                                            Tier t = tiers.get(i);
                                            double tierStart = t.start != null ? t.start : 0.0;
                                            double tierRate = t.rate != null ? t.rate : 0.0;

                                            String label;
                                            // The first tier is labelled with the next tier's
                                            // start as its upper bound: tiers starting at 0 and
                                            // 5000 give "for first 5000 …" then "after 5000 …".
                                            // With only one tier the bound prints as 0.
                                            if (i == 0) {
                                                double nextStart = tiers.size() > 1 && tiers.get(1).start != null
                                                        ? tiers.get(1).start : 0.0;
                                                label = String.format(Locale.getDefault(),
                                                        "%.3f %s/%s " + frag.getString(R.string.for_first) + " %.0f %s",
                                                        tierRate, defaultCurrency, metric,
                                                        nextStart, metric);
                                            } else {
                                                label = String.format(Locale.getDefault(),
                                                        "%.3f %s/%s " + frag.getString(R.string.after) + " %.0f %s",
                                                        tierRate, defaultCurrency, metric,
                                                        tierStart, metric);
                                            }
                                            standardLayout.addView(MileageRateStepFragment.bulletLabel(context, label));
                                        }
                                    } else if ("tiered_distance".equals(rateType) && rate.getTiers() != null && rate.getTiers().length > 0) {
                                        List<Tier> tiers = Arrays.asList(rate.getTiers());
                                        tiers.sort(Comparator.comparingDouble(t -> t.start != null ? t.start : 0.0));
                                        for (Tier t : tiers) {
                                            double tierRate = t.rate != null ? t.rate : 0.0;
                                            String label;
                                            // A tier starting at 0 (or with no start) is labelled
                                            // by its end distance per track; any other tier is
                                            // labelled by its start.
                                            if ((t.start != null ? t.start : 0.0) == 0.0) {
                                                double maxDistance = t.end != null ? t.end : 0.0;
                                                label = String.format(Locale.getDefault(),
                                                        "%.3f %s/%s " + frag.getString(R.string.for_first) + " %.0f %s " + frag.getString(R.string.of_each_track),
                                                        tierRate, defaultCurrency, metric,
                                                        maxDistance, metric);
                                            } else {
                                                double tierStart = t.start;
                                                label = String.format(Locale.getDefault(),
                                                        "%.3f %s/%s " + frag.getString(R.string.after) + " %.0f %s " + frag.getString(R.string.per_track),
                                                        tierRate, defaultCurrency, metric,
                                                        tierStart, metric);
                                            }
                                            standardLayout.addView(MileageRateStepFragment.bulletLabel(context, label));
                                        }
                                    }
                                }

                                // Empty line for spacing
                                TextView spacer = new TextView(context);
                                // A text view holding a newline separates one month/year block
                                // from the next.
                                spacer.setText("\n");
                                standardLayout.addView(spacer);
                            }
                        }
                    } else {
                        // Reached when the account check passed but no usable rate details exist.
                        frag.showCustomRatesOnly();
                    }
                } else {
                    frag.showCustomRatesOnly();
                }
                break;
            }
            default: {
                MainActivity3 activity = (MainActivity3) target;
                ExecutorService service = MainActivity3.executor;
                // Detaches the badge from the previous run, if it is still reachable, so badges do
                // not stack on the button.
                BadgeDrawable previous = lastBadge != null ? lastBadge.get() : null;
                if (previous != null) BadgeUtils.detachBadgeDrawable(previous, activity.accountButton);
                BadgeDrawable helper = BadgeDrawable.create(activity);
                lastBadge = new WeakReference<>(helper);
                // Offsets the badge 8 dp vertically, converted to pixels for the current density.
                helper.setVerticalOffset(AppUtils.dpToPx(8, activity));
                BadgeUtils.attachBadgeDrawable(helper, activity.accountButton);
                if (hasAccount) {
                    helper.setVisible(true);
                    TypedValue typedValue = new TypedValue();
                    int[] attrs = new int[]{R.attr.colorSecondary};
                    // Reads the theme's `colorSecondary` attribute; a missing value yields 0 from
                    // `getColor`. The typed array is recycled straight after the read.
                    TypedArray ta = activity.obtainStyledAttributes(typedValue.data, attrs);
                    int colorPrimary = ta.getColor(0, 0);
                    ta.recycle();
                    helper.setBackgroundColor(colorPrimary);
                } else {
                    helper.setVisible(false);
                    // Without an account the badge stays attached but hidden, with any number
                    // cleared.
                    helper.clearNumber();
                }
            }
        }
    }
}
