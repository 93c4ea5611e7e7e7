/*
 * Turns a driven distance into a reimbursement amount and currency using mileage-rate settings
 * held in SharedPreferences. loadRateDetails picks the rate source: country details first, then
 * custom details, then a disabled marker. Along the way it moves older separate custom-rate and
 * currency keys into a custom-details object. reimbursementForDistance converts distances given in
 * metres to km or miles. It then applies either the latest business country rate (flat, tiered by
 * trip distance, or tiered by year-to-date distance) or the custom rate that findCustomRate
 * selects. isRateStateValid clears incomplete stored details, and enqueueCustomRateSync hands a
 * custom rate to a WorkManager job.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import app.callbacks.ValueExtractor;
import provider.Tier;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.MileageRate;
import com.synovia.mycartracks.model.MileageRateCountryDetails;
import com.synovia.mycartracks.model.MileageRateCustomDetails;
import com.synovia.mycartracks.worker.MileageRatesWorker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public abstract class MileageRateUtils {

  /**
   * j is the request time in ms, d the trip distance and d2 the year-to-date distance, both in
   * metres. Returns null without a context or a rate source. The units preference defaults to
   * metric when unset.
   */
  public static Pair<Double, String> computeReimbursement(long j, double d, double d2, Context context, SharedPreferences sharedPreferences) {
    if (context == null) {
      return null;
    }
    Pair loadRateDetails = loadRateDetails(sharedPreferences);
    if (loadRateDetails == null) {
      return null;
    }
    // A DISABLED source carries a null second value, matches neither branch in
    // reimbursementForDistance, and so yields null.
    return reimbursementForDistance(j, d, d2, sharedPreferences.getBoolean(context.getString(R.string.metric_units_key), true), loadRateDetails);
  }

  public static Pair<Double, String> reimbursementForDistance(long mileageRateRequestTimestamp, double dist, double ytdDist,
                                                              boolean isMetric, Pair<RateType, Object> pair) {
    if (pair == null) {
      return null;
    }
    // Example: 16093.44 m becomes 16.09344 km in metric, or 10 miles otherwise.
    if (isMetric) {
      dist *= 0.001;
      ytdDist *= 0.001;
    } else {
      dist *= 0.000621371192;
      ytdDist *= 0.000621371192;
    }
    // Only rates with purpose "business" that take effect at or before the request time qualify.
    // The latest of these wins, and on equal effective times the earlier array entry is kept.
    if (pair.first == RateType.COUNTRY_STANDARD_RATE) {
      MileageRateCountryDetails rateDetails = (MileageRateCountryDetails) pair.second;
      MileageRate finalRate = null;

      MileageRate[] rates = rateDetails.getRates();
      if (rates != null) {
        for (MileageRate rate : rates) {
          if (!"business".equalsIgnoreCase(rate.getPurpose()) ||
                  rate.getEffectiveTime() > mileageRateRequestTimestamp) {
            continue;
          }
          if (finalRate == null || rate.getEffectiveTime() > finalRate.getEffectiveTime()) {
            finalRate = rate;
          }
        }
      }

      if (finalRate != null) {
        // A null or empty rate currency falls back to the country's default currency.
        String currency = (finalRate.getCurrency() == null || TextUtils.isEmpty(finalRate.getCurrency()))
                ? rateDetails.getCountryDefaultCurrency() : finalRate.getCurrency();

        // Flat rate example: a rate of 0.5 over 10 miles gives 5.0.
        if (!finalRate.isTieredDistance() && !finalRate.isTieredYear()) {
          return new Pair<>(finalRate.getRate() * dist, currency);
        }

        // When both tier flags are set, distance tiers take precedence. Each tier pays its rate on
        // the part of the trip inside its start to end range. Example: 0 to 10 at 0.6 and 10
        // onward at 0.3 give 10 * 0.6 + 5 * 0.3 = 7.5 for a 15-unit trip.
        if (finalRate.isTieredDistance()) {
          List<Tier> tiers = Arrays.asList(finalRate.getTiers());
          tiers.sort(Comparator.comparingDouble(new ValueExtractor(3)));

          double finalRate1 = 0.0;
          for (Tier tier : tiers) {
            double tierStart = tier.start != null
                    ? tier.start
                    : 0.0;
            double tierEnd = tier.end != null
                    ? tier.end : Double.MAX_VALUE;
            double tierRate = tier.rate != null
                    ? tier.rate
                    : 0.0;

            // Once a tier starts at or beyond the trip distance, every later tier is skipped, so
            // the result depends on the order the sort produces.
            if (dist <= tierStart) {
              break;
            }
            // A negative tier start is clamped to 0; a missing end means the tier is unbounded.
            double startDist = Math.max(tierStart, 0);
            double endDist = Math.min(tierEnd, dist);
            if (endDist <= startDist) {
              continue;
            }
            double tierDist = endDist - startDist;
            finalRate1 += (tierDist * tierRate);
          }
          return new Pair<>(finalRate1, currency);
        } else if (finalRate.isTieredYear() && finalRate.getTiers() != null) {
          List<Tier> tiers = Arrays.asList(finalRate.getTiers());
          tiers.sort(Comparator.comparingDouble(new ValueExtractor(2)));

          double distToAdd = dist;
          double yearDist = ytdDist;
          double finalRate1 = 0.0;
          for (Tier tier : tiers) {
            double tierStart = tier.start != null
                    ? tier.start : 0.0;
            double tierEnd = tier.end != null
                    ? tier.end : Double.MAX_VALUE;
            double tierRate = tier.rate != null
                    ? tier.rate : 0.0;

            // Tiers that end at or below the running total are already used up.
            if (yearDist >= tierEnd) {
              continue;
            }

            double startDist = Math.max(yearDist, tierStart);
            double endDist = Math.min(yearDist + distToAdd, tierEnd);

            if (endDist <= startDist) {
              continue;
            }

            double sectionDistance = endDist - startDist;
            // Advancing yearDist moves the next tier's starting point to where this section ended.
            // The loop stops once the whole trip has been placed.
            distToAdd -= sectionDistance;
            yearDist += sectionDistance;
            finalRate1 += (tierRate * sectionDistance);
            if (distToAdd <= 0.0) {
              break;
            }
          }
          return new Pair<>(finalRate1, currency);
        }
      }
    } else if (pair.first == RateType.CUSTOM_RATE) {
      MileageRateCustomDetails rateDetails = (MileageRateCustomDetails) pair.second;
      Pair<Double, String> rateData = findCustomRate(rateDetails, mileageRateRequestTimestamp);
      // A custom rate is flat: the converted distance times the selected rate, in the currency
      // findCustomRate returns.
      if (rateData != null && rateData.first != null) {
        return new Pair<>(rateData.first * dist, rateData.second);
      }
    }
    return null;
  }

  /**
   * Chooses the year rate whose 1 January midnight, in the default time zone, is the latest one
   * not after the timestamp. Example: with rates for years Y and Y+2 and a timestamp in Y+1, year
   * Y is chosen. Without a match it falls back to a positive default rate that has a currency, and
   * otherwise returns null.
   */
  public static Pair<Double, String> findCustomRate(MileageRateCustomDetails customRateDetails, long timestamp) {
    if (customRateDetails == null) {
      return null;
    }

    Double customRate = null;
    // Starting at Long.MIN_VALUE lets the first qualifying year always win the comparison. The
    // strict greater-than keeps the first of duplicate years.
    long diffInMs = Long.MIN_VALUE;
    boolean validRatesAvailable = true;
    if (customRateDetails.getYearRates() == null || customRateDetails.getYearRates().isEmpty()) {
      validRatesAvailable = false;
    }

    if (validRatesAvailable) {
      for (MileageRateCustomDetails.YearRate nextYearRate : customRateDetails.getYearRates()) {
        if (nextYearRate == null) {
          continue;
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, nextYearRate.getYear());
        c.set(Calendar.MONTH, Calendar.JANUARY); // set calendar to 1 January of the year
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0); // year start time
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long nextTimestamp = c.getTimeInMillis();

        if (nextTimestamp <= timestamp && nextTimestamp > diffInMs) {
          customRate = nextYearRate.getRate();
          diffInMs = nextTimestamp;
        }
      }
    }

    if (customRate == null) {
      // if 0 (zero), then there is no rate specified
      boolean isDefaultRate = customRateDetails.getDefaultRate() > 0.0d &&
              !TextUtils.isEmpty(customRateDetails.getDefaultCurrency());
      if (!isDefaultRate) {
        return null;
      }

      customRate = customRateDetails.getDefaultRate();
    }

    // The currency is always the default currency, even when a year rate was chosen.
    return new Pair(customRate, customRateDetails.getDefaultCurrency());
  }

  public static Pair<RateType, Object> loadRateDetails(SharedPreferences sharedPreferences) {
    final MileageRateCountryDetails countryRateDetails = MileageRatePrefs.getMileageRateDetails(sharedPreferences);

    if (countryRateDetails != null) {
      return new Pair(RateType.COUNTRY_STANDARD_RATE, countryRateDetails);
    }

    MileageRateCustomDetails customRateDetails = MileageRatePrefs.getMileageRateCustomDetails(sharedPreferences);

    // -1 is the sentinel for "no stored custom rate".
    float storedCustomRate = sharedPreferences.getFloat("preference_mileage_rate_custom_rate", -1);
    ej.d_2.a.a("customMileageRate: " + storedCustomRate);
    Double customRate = null;
    if (storedCustomRate != -1) {
      customRate = (double) storedCustomRate;
    }
    String customCurrency = sharedPreferences.getString("preference_mileage_rate_custom_currency", null);

    ej.d_2.a.a("mileageRateCustomCurrency: " + customCurrency);

    // The old keys are migrated only when no custom details exist yet and both a rate and a
    // non-empty currency are stored. The new details are saved before the old keys are reset, so
    // the migration runs once.
    if (customRateDetails == null && customRate != null && !TextUtils.isEmpty(customCurrency)) {
      // create the `customRateDetails`
      customRateDetails = new MileageRateCustomDetails();
      customRateDetails.setDefaultRate(customRate);
      customRateDetails.setDefaultCurrency(customCurrency);
      MileageRatePrefs.setMileageRateCustomDetails(customRateDetails, sharedPreferences);

      // discard reference to persisted custom rate and currency
      ej.d_2.a.a("setting customMileageRate: null");
      // commit() writes synchronously, so the old keys are cleared before this method returns.
      sharedPreferences.edit().putFloat("preference_mileage_rate_custom_rate", -1).commit();
      ej.d_2.a.a("setting mileageRateCustomCurrency: null");
      sharedPreferences.edit().putString("preference_mileage_rate_custom_currency", null).commit();
    }

    if (customRateDetails != null) {
      return new Pair(RateType.CUSTOM_RATE, customRateDetails);
    }

    Boolean mileageRateDisabled = MileageRatePrefs.isMileageRateDisabled(sharedPreferences);

    if (mileageRateDisabled) {
      return new Pair<>(RateType.DISABLED, null);
    }

    // null means nothing is configured and the rate is not marked disabled.
    return null;
  }

  /**
   * Because of the else-if, at most one invalid record is cleared per call, and any clearing
   * returns false. Otherwise the state is valid only when rates are enabled and country or custom
   * details exist.
   */
  public static boolean isRateStateValid(SharedPreferences sharedPreferences) {
    MileageRateCountryDetails countryRateDetails = MileageRatePrefs.getMileageRateDetails(sharedPreferences);
    MileageRateCustomDetails customRateDetails = MileageRatePrefs.getMileageRateCustomDetails(sharedPreferences);
    Boolean mileageRateDisabled = MileageRatePrefs.isMileageRateDisabled(sharedPreferences);
    boolean mileageRatesEnabled = MileageRatePrefs.isMileageRatesEnabled(sharedPreferences);
    ej.d_2.a.a("countryDetails: " + countryRateDetails);
    ej.d_2.a.a("customDetails: " + customRateDetails);
    ej.d_2.a.a("mileageRateDisabled: " + mileageRateDisabled);
    ej.d_2.a.a("mileageRatesEnabled: " + mileageRatesEnabled);

    if (countryRateDetails != null && TextUtils.isEmpty(countryRateDetails.getCountryCode())) {
      // clear the bad state if country code is missing
      ej.d_2.a.i("Bad mileage rate state! Clearing!");
      MileageRatePrefs.setMileageRateDetails(null, sharedPreferences);
      return false;
    } else if (customRateDetails != null && TextUtils.isEmpty(customRateDetails.getDefaultCurrency())) {
      // clear the bad state if default currency is missing
      ej.d_2.a.i("Bad mileage rate state! Clearing!");
      MileageRatePrefs.setMileageRateCustomDetails(null, sharedPreferences);
      return false;
    }

    // verify mileage rate details are there if enabled
    return mileageRatesEnabled && (countryRateDetails != null || customRateDetails != null);
  }

  public static void enqueueCustomRateSync(Double customRate, Date customEffectiveDate, String customCurrency) {
    // The effective date is sent as yyyy-MM-dd text with a fixed US locale, so the format does not
    // depend on the device locale.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    String dateString = format.format(customEffectiveDate);

    LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
    properties.put("customRate", customRate);
    properties.put("customEffectiveDate", dateString);
    properties.put("customCurrency", customCurrency);
    properties.put("customPurpose", null);
    // The sync type is sent in lower case as "sync_custom", with the purpose left null.
    properties.put("syncType", "SYNC_CUSTOM".toLowerCase());
    androidx.work.Data inputData = new androidx.work.Data.Builder().putAll(properties).build();
    androidx.work.OneTimeWorkRequest.Builder requestBuilder = new androidx.work.OneTimeWorkRequest.Builder(MileageRatesWorker.class);
    requestBuilder.setInputData(inputData);
    androidx.work.OneTimeWorkRequest workRequest = requestBuilder.build();
    // The one-time request is enqueued on the no-argument WorkManager instance and runs
    // MileageRatesWorker with these inputs.
    androidx.work.WorkManager.getInstance().enqueue(workRequest);
  }


  /** computeReimbursement under the name the recording stats card uses. */
  public static Pair<Double, String> calculateCost(long time, double distance, double yearDistance, Context context,
      SharedPreferences sharedPreferences) {
    return computeReimbursement(time, distance, yearDistance, context, sharedPreferences);
  }
}
