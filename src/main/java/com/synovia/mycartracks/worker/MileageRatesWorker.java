/*
 * Runs one mileage-rate request against the server per work run, chosen by the "syncType" input:
 * it can fetch one country's rate table, fetch the user's current rate option, or push a disabled,
 * country or custom option. doWork reads every input key up front and fails without any request
 * when no user email is stored. Otherwise it hands off to one request method, whose boolean result
 * becomes the work Result. Each request method builds a JSON body, posts it through ServerSync and
 * counts a response code mapped through q1_2.a to 1 as success. The two fetch methods also parse
 * the reply into model objects and write or clear them in the worker's shared preferences.
 */
package com.synovia.mycartracks.worker;

import comparators.RateSortComparator;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.model.MileageRate;
import com.synovia.mycartracks.model.MileageRateCountryDetails;
import com.synovia.mycartracks.model.MileageRateCustomDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.UserSessionManager;

import provider.Tier;

import logging.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.ServerSync;

/**
 * This is a worker class to retrieve current details about mileage rates from the server,
 * which is needed to enable mileage rates in the application.
 * <p>
 * Different types of sync requests is implemented. This will be selected
 * using syncType parameter. Based on the type of sync, different server URLs and
 * requests have to be handled and sent using this worker class.
 */
public class MileageRatesWorker extends AbstractWorker {

  /**
   * Input names are matched to these constants after upper-casing, so "sync_country" and
   * "SYNC_COUNTRY" both select SYNC_COUNTRY.
   */
  public enum SyncTypeEnum { REQUEST_COUNTRY_SPECIFIC_DATA, REQUEST_CURRENT_DETAILS, SYNC_DISABLED, SYNC_COUNTRY, SYNC_CUSTOM };

  /**
   * Taken from PreferenceStore in the constructor; every method reads the user email from it, and
   * the two fetch methods write the parsed rate details into it.
   */
  public final SharedPreferences preferences;

  public MileageRatesWorker(Context context, WorkerParameters params) {
    super(context, params);
    this.preferences = PreferenceStore.getPreferences(context);
  }

  @Override
  public final Result doWork() {
    AppLog.logger.debug("doWork()");

    // Locale.ROOT keeps the upper-casing independent of the device language; a name that matches
    // no constant makes valueOf throw IllegalArgumentException before any request is sent.
    String syncTypeStr = getInputData().getString("syncType").toUpperCase(Locale.ROOT);
    SyncTypeEnum syncType = SyncTypeEnum.valueOf(syncTypeStr);

    Data inputData = getInputData();

    // All inputs are read whatever the sync type, and each branch below passes on only the ones it
    // needs; absent strings stay null.
    boolean disabled = inputData.getBoolean("disabled", false);

    String countryCode = inputData.getString("countryCode");
    String purpose = inputData.getString("purpose");

    // customRate becomes 0.0 when the key is absent, and syncCustom sends that value as it is.
    double customRate = inputData.getDouble("customRate", 0.0);
    String customEffectiveDate = inputData.getString("customEffectiveDate");
    String customCurrency = inputData.getString("customCurrency");
    String customPurpose = inputData.getString("customPurpose");

    String userEmail = AppUtils.getUserEmail(preferences);

    Context context = getApplicationContext();
    UserSessionManager userSessionManager = UserSessionManager.getInstance(context);
    // The registration id is not checked here; requestCountryRates leaves it out when empty, while
    // the sync and details requests always put it under "uid".
    String registrationId = userSessionManager.getSavedRegistrationId(context);

    AppLog.logger.debug("registrationId: " + registrationId);
    AppLog.logger.debug("userEmail: " + userEmail);
    AppLog.logger.debug("syncType: " + (syncType == null ? "null" :
            (syncType == SyncTypeEnum.REQUEST_COUNTRY_SPECIFIC_DATA ? "REQUEST_COUNTRY_SPECIFIC_DATA" :
                (syncType == SyncTypeEnum.REQUEST_CURRENT_DETAILS ? "REQUEST_CURRENT_DETAILS" :
                    (syncType == SyncTypeEnum.SYNC_DISABLED ? "SYNC_DISABLED" : (syncType == SyncTypeEnum.SYNC_COUNTRY
                        ? "SYNC_COUNTRY" :
                        syncType == SyncTypeEnum.SYNC_CUSTOM ? "SYNC_CUSTOM" : "null"))))));
    AppLog.logger.debug("disabled: " + disabled);
    AppLog.logger.debug("countryCode: " + countryCode);
    AppLog.logger.debug("purpose: " + purpose);
    AppLog.logger.debug("customRate: " + customRate);
    AppLog.logger.debug("customEffectiveDate: " + customEffectiveDate);
    AppLog.logger.debug("customCurrency: " + customCurrency);
    AppLog.logger.debug("customPurpose: " + customPurpose);
    
    // Every request is blocked by this check, including requestCountryRates, which does not send
    // the email itself.
    if (TextUtils.isEmpty(userEmail)) {
      AppLog.logger.info("User email is not selected!");
      return Result.failure();
    }

    boolean success = false;
    // Each method returns true only on a successful server answer; false, including after an
    // exception caught inside the method, becomes Result.failure below.
    switch (syncType) {
      case REQUEST_COUNTRY_SPECIFIC_DATA:
        success = requestCountryRates(registrationId, countryCode, purpose);
        break;
      case REQUEST_CURRENT_DETAILS:
        success = requestCurrentDetails(registrationId, userEmail);
        break;
      case SYNC_DISABLED:
        success = syncDisabled(registrationId, userEmail);
        break;
      case SYNC_COUNTRY:
        success = syncCountry(registrationId, userEmail, countryCode);
        break;
      case SYNC_CUSTOM:
        success = syncCustom(registrationId, userEmail, customRate, customEffectiveDate,
            customCurrency, customPurpose);
        break;
      default:
        new UnsupportedOperationException("Unknown sync type!");
    }

    if (success) {
      return Result.success();
    }

    return Result.failure();
  }

  /**
   * Fetches the rate table of one country and stores it as temporary details. It returns true only
   * when the mapped response code is 1, and false when building the request, posting it or parsing
   * the reply throws.
   */
  public final boolean requestCountryRates(String registrationId, String countryCode, String purpose) {
    JSONObject mainJSONObject;

    try {
      mainJSONObject = new JSONObject();

      // The registration id and purpose are sent only when non-empty, while the country code is
      // always put.
      if (!TextUtils.isEmpty(registrationId)) {
        mainJSONObject.put("registration_id", registrationId);
      }

      mainJSONObject.put("cc", countryCode);
      if (!TextUtils.isEmpty(purpose)) {
        mainJSONObject.put("pur", purpose);
      }

      AppLog.logger.debug("mainJSONObject: " + mainJSONObject);

      JSONObject result = ServerSync.postJson("https://www.server.example/mileageRatesCountryServlet", mainJSONObject);

      if (!result.has("code")) {
        AppLog.logger.warning("Result does not constraint response code!");
      }

      // The raw server code is passed through q1_2.a, and the mapped value is what gets compared
      // with 1.
      int responseNumericCode = q1_2.a(result.getInt("code"));
      AppLog.logger.debug("responseCode: " + q1_2.v(responseNumericCode));
      // response code 1 means the request succeeded
      boolean success = responseNumericCode == 1;

      // Details are written only when the reply succeeded and carries "mrd"; a success without
      // "mrd" still returns true and leaves the stored temporary details as they were.
      if (success) {
        MileageRateCountryDetails mrd = new MileageRateCountryDetails();

        if (result.has("mrd")) {
          JSONObject mrdObj = result.getJSONObject("mrd");

          // All four fields of the "cc" object are read with getString, so one missing field
          // throws JSONException and the call returns false even though the server reported
          // success.
          if (mrdObj.has("cc")) {
            JSONObject ccObj = mrdObj.getJSONObject("cc");
            mrd.setCountryCode(ccObj.getString("cc"));
            mrd.setCountryName(ccObj.getString("cn"));
            mrd.setCountryNameEn(ccObj.getString("cnen"));
            mrd.setCountryDefaultCurrency(ccObj.getString("dcn"));
          }

          if (mrdObj.has("mrr")) {
            JSONArray mrrArray = mrdObj.getJSONArray("mrr");
            List<MileageRate> mileageRates = new ArrayList<>();

            for (int i = 0; i < mrrArray.length(); i++) {
              JSONObject mrrObj = mrrArray.getJSONObject(i);
              MileageRate rd = new MileageRate();

              String rateType = mrrObj.getString("rt");
              rd.setRateType(rateType);

              // The rate type decides what is read: "simple" needs a flat "r", the two tiered
              // types read an optional "tr" array, and any other type gets neither a rate nor
              // tiers.
              if (rateType.equals("simple")) {
                rd.setRate(mrrObj.getDouble("r"));
              } else if (rateType.equals("tiered") ||
                  rateType.equals("tiered_distance")) {
                if (mrrObj.has("tr")) {
                  JSONArray trArray = mrrObj.getJSONArray("tr");
                  List<Tier> tiers = new ArrayList<>();
                  for (int j = 0; j < trArray.length(); j++) {
                    JSONObject trObj = trArray.getJSONObject(j);
                    Tier tier = new Tier();
                    tier.rate = trObj.getDouble("trr");
                    tier.start = trObj.getDouble("ts");
                    // The tier end is optional, so a tier without "te" keeps whatever end a new
                    // Tier starts with.
                    if (trObj.has("te")) {
                      tier.end = trObj.getDouble("te");
                    }
                    tiers.add(tier);
                  }
                  rd.setTiers(tiers.toArray(new Tier[tiers.size()]));
                }
              }

              // "p", "pdk", "ed" and "u" are required and throw when absent, while "mri", "c" and
              // "d" are set only when present.
              if (mrrObj.has("mri")) {
                rd.setId(mrrObj.getInt("mri"));
              }
              rd.setPurpose(mrrObj.getString("p"));
              rd.setPurposeDictKey(mrrObj.getString("pdk"));
              rd.setEffectiveTime(mrrObj.getLong("ed"));
              rd.setUnit(mrrObj.getString("u"));
              if (mrrObj.has("c")) {
                rd.setCurrency(mrrObj.getString("c"));
              }
              if (mrrObj.has("d")) {
                rd.setDescription(mrrObj.getString("d"));
              }

              mileageRates.add(rd);
            }

            mrd.setRates(mileageRates.toArray(new MileageRate[mileageRates.size()]));
          }

          AppLog.logger.debug("mrd: " + mrd);

          // This method writes only through setMileageRateTempDetails, not through
          // setMileageRateDetails, which requestCurrentDetails uses.
          PreferenceStore.setMileageRateTempDetails(mrd, preferences);
        }
      }

      return success;
    } catch (JSONException ex) {
      AppLog.logger.error(ex, "Unable to create request JSON object!");
    } catch (Exception ex) {
      AppLog.logger.error(ex, "Unable to send request to server!");
    }

    return false;
  }

  /**
   * Sends the "disabled" option: the body carries the email, type "SYNC", the registration id and
   * a "d" object whose "st" is "disabled". It returns true only when the reply has a code that
   * maps to 1; a missing code, any other code or an exception gives false.
   */
  private boolean syncDisabled(String registrationId, String userEmail) {
    try {
      JSONObject mainJSONObject = new JSONObject();

      mainJSONObject.put("ue", userEmail);
      mainJSONObject.put("t", "SYNC");

      JSONObject dJSONObject = new JSONObject();
      dJSONObject.put("st", "disabled");
      mainJSONObject.put("d", dJSONObject);

      mainJSONObject.put("uid", registrationId);

      AppLog.logger.debug("syncDisabled() main: %s", mainJSONObject);

      JSONObject result = ServerSync.postJson("https://www.server.example/mileageRatesSyncServlet", mainJSONObject);
      if (result.has("code")) {
        int responseNumericCode = q1_2.a(result.getInt("code"));
        AppLog.logger.debug("syncDisabled() response: %s", result);
        if (responseNumericCode == 1) {
          return true;
        }
      }
    } catch (Exception ex) {
      AppLog.logger.error(ex, "syncDisabled failed");
    }

    return false;
  }

  /**
   * Same request shape and result rule as syncDisabled, with "st" set to "country" and the country
   * code added inside "d".
   */
  private boolean syncCountry(String registrationId, String userEmail, String countryCode) {
    try {
      JSONObject mainJSONObject = new JSONObject();

      mainJSONObject.put("ue", userEmail);
      mainJSONObject.put("uid", registrationId);
      mainJSONObject.put("t", "SYNC");

      JSONObject dJSONObject = new JSONObject();
      dJSONObject.put("st", "country");
      dJSONObject.put("cc", countryCode);
      mainJSONObject.put("d", dJSONObject);

      AppLog.logger.debug("syncCountry() main: %s", mainJSONObject);

      JSONObject result = ServerSync.postJson("https://www.server.example/mileageRatesSyncServlet", mainJSONObject);
      if (result.has("code")) {
        int responseNumericCode = q1_2.a(result.getInt("code"));
        AppLog.logger.debug("syncCountry() response: %s", result);
        if (responseNumericCode == 1) {
          return true;
        }
      }
    } catch (Exception ex) {
      AppLog.logger.error(ex, "syncCountry failed");
    }

    return false;
  }

  /**
   * Sends a user-defined rate: "d" holds "st" "custom" and a "c" object with the rate and the
   * effective date string, plus "cur" and "pu" only when non-empty. For example, rate 0.3 with an
   * empty currency and purpose gives "c" with only "r" and "ed".
   */
  private boolean syncCustom(String registrationId, String userEmail, double rate, String date, String currency,
                             String purpose) {
    try {
      JSONObject mainJSONObject = new JSONObject();

      mainJSONObject.put("ue", userEmail);
      mainJSONObject.put("uid", registrationId);
      mainJSONObject.put("t", "SYNC");

      JSONObject dJSONObject = new JSONObject();
      dJSONObject.put("st", "custom");

      JSONObject cJSONObject = new JSONObject();
      cJSONObject.put("r", rate);
      cJSONObject.put("ed", date);
      if (!TextUtils.isEmpty(currency))
        cJSONObject.put("cur", currency);
      if (!TextUtils.isEmpty(purpose))
        cJSONObject.put("pu", purpose);
      dJSONObject.put("c", cJSONObject);

      mainJSONObject.put("d", dJSONObject);

      AppLog.logger.debug("syncCustom() main: %s", mainJSONObject);

      JSONObject result = ServerSync.postJson("https://www.server.example/mileageRatesSyncServlet", mainJSONObject);
      if (result.has("code")) {
        int responseNumericCode = q1_2.a(result.getInt("code"));
        AppLog.logger.debug("syncCustom() response: %s", result);
        if (responseNumericCode == 1) {
          return true;
        }
      }
    } catch (Exception ex) {
      AppLog.logger.error(ex, "syncCustom failed");
    }

    return false;
  }

  /**
   * Asks the server which rate option the user has and mirrors it into preferences. The option
   * "op" in the reply's "d" object picks the branch: "not_set" or "disabled" clear both kinds of
   * stored details, "country" stores country details and "custom" stores custom details. Any other
   * option writes nothing, but the method still returns true.
   */
  private boolean requestCurrentDetails(String registrationId, String userEmail) {
    boolean save = true;

    AppLog.logger.debug("requestCurrentDetails(), userEmail: " + userEmail + ", registrationId: " + registrationId
        + ", save: " + save);

    try {
      JSONObject mainJSONObject = new JSONObject();

      mainJSONObject.put("ue", userEmail);

      mainJSONObject.put("t", "DETAILS");

      mainJSONObject.put("uid", registrationId);

      AppLog.logger.debug("requestCurrentDetails(save=%s) main: %s", save, mainJSONObject);

      JSONObject result = ServerSync.postJson("https://www.server.example/mileageRatesSyncServlet", mainJSONObject);

      AppLog.logger.debug("result: " + result);

      boolean success = false;

      if (result.has("code")) {
        int responseNumericCode = q1_2.a(result.getInt("code"));
        // only a successful response that carries details counts
        success = responseNumericCode == 1 && result.has("d");
        if (success) {
          JSONObject d = result.getJSONObject("d");

          String option = d.optString("op", null);
          AppLog.logger.debug("DETAILS option=%s", option);

          // not_set and disabled both turn rates off and null both detail objects; they differ
          // only in the disabled flag, FALSE for not_set and TRUE for disabled.
          if ("not_set".equalsIgnoreCase(option)) {
            PreferenceStore.setMileageRateDisabled(Boolean.FALSE, preferences);
            PreferenceStore.setMileageRatesEnabled(false, preferences);

            PreferenceStore.setMileageRateDetails(null, preferences);
            PreferenceStore.setMileageRateCustomDetails(null, preferences);
          } else if ("disabled".equalsIgnoreCase(option)) {
            PreferenceStore.setMileageRateDisabled(Boolean.TRUE, preferences);
            PreferenceStore.setMileageRatesEnabled(false, preferences);

            PreferenceStore.setMileageRateDetails(null, preferences);
            PreferenceStore.setMileageRateCustomDetails(null, preferences);
          } else {
            // For any other option the "set" array is parsed first and shared by the country and
            // custom branches. Every field is optional here: a missing rate type becomes "simple"
            // and missing tier values become 0.0, unlike the strict parsing in
            // requestCountryRates.
            List<MileageRate> rates = new ArrayList<>();

            if (d.has("set")) {
              JSONArray rateSetArray = d.getJSONArray("set");

              for (int j = 0; j < rateSetArray.length(); j++) {
                JSONObject rateSetObj = rateSetArray.getJSONObject(j);
                MileageRate rate = new MileageRate();

                if (rateSetObj.has("mri")) {
                  rate.setId(rateSetObj.getInt("mri"));
                }
                if (rateSetObj.has("r")) {
                  rate.setRate(rateSetObj.getDouble("r"));
                }
                rate.setCurrency(rateSetObj.optString("c", null));
                rate.setPurpose(rateSetObj.optString("p", null));
                rate.setUnit(rateSetObj.optString("u", null));
                if (rateSetObj.has("ed")) {
                  rate.setEffectiveTime(rateSetObj.getLong("ed"));
                }
                rate.setRateType(rateSetObj.optString("rt", "simple"));
                // Tiers are read whenever "tr" is present, whatever the rate type.
                if (rateSetObj.has("tr")) {
                  JSONArray trArray = rateSetObj.getJSONArray("tr");

                  List<Tier> tiers = new ArrayList<>();
                  for (int k = 0; k < trArray.length(); k++) {
                    JSONObject trObj = trArray.getJSONObject(k);
                    Tier tier = new Tier();
                    tier.start = trObj.optDouble("ts", 0.0);
                    if (trObj.has("te")) {
                      tier.end = trObj.optDouble("te", 0.0);
                    }
                    tier.rate = trObj.optDouble("trr", 0.0);
                    tiers.add(tier);
                  }
                  rate.setTiers(tiers.toArray(new Tier[0]));
                }

                rates.add(rate);
              }
            }

            // Rates are attached only when the set was non-empty, and the custom details are
            // cleared so the country details are the only ones stored.
            if ("country".equalsIgnoreCase(option)) {
              String countryCode = d.optString("cc", null);
              String countryName = d.optString("ccn", null);
              String countryNameEn = d.optString("ccne", null);
              String currency = d.optString("c", null);

              MileageRateCountryDetails crd = new MileageRateCountryDetails();
              crd.setCountryCode(countryCode);
              crd.setCountryName(countryName);
              crd.setCountryNameEn(countryNameEn);
              crd.setCountryDefaultCurrency(currency);

              if (!rates.isEmpty()) {
                crd.setRates(rates.toArray(new MileageRate[rates.size()]));
              }

              AppLog.logger.debug("country mrd: " + crd);

              PreferenceStore.setMileageRatesEnabled(true, preferences);
              PreferenceStore.setMileageRateDisabled(Boolean.FALSE, preferences);
              PreferenceStore.setMileageRateCustomDetails(null, preferences);
              PreferenceStore.setMileageRateDetails(crd, preferences);
            } else if ("custom".equalsIgnoreCase(option)) {
              // An empty set leaves every preference unchanged, yet the method still returns true.
              if (!rates.isEmpty()) {
                // The order from RateSortComparator(0) decides which rate lands at index 0.
                rates.sort(new RateSortComparator(0));

                // the first rate is the default, the others are rates per year
                MileageRateCustomDetails customDetails = new MileageRateCustomDetails();
                MileageRate defRate = rates.get(0);
                customDetails.setDefaultRate(defRate.getRate());
                customDetails.setDefaultCurrency(defRate.getCurrency());

                // Each further rate adds one YearRate keyed by the calendar year of its effective
                // time, read in the device's default time zone. For three sorted rates, the first
                // sets the default rate and currency and the other two add two YearRate entries.
                Calendar cal = Calendar.getInstance();
                for (int i = 1; i < rates.size(); i++) {
                  MileageRate rate = rates.get(i);
                  cal.setTimeInMillis(rate.getEffectiveTime());
                  customDetails.getYearRates().add(
                      new MileageRateCustomDetails.YearRate(cal.get(Calendar.YEAR), rate.getRate()));
                }

                AppLog.logger.debug("custom details: " + customDetails);

                PreferenceStore.setMileageRatesEnabled(true, preferences);
                PreferenceStore.setMileageRateDisabled(Boolean.FALSE, preferences);
                PreferenceStore.setMileageRateDetails(null, preferences);
                PreferenceStore.setMileageRateCustomDetails(customDetails, preferences);
              }
            }
          }
        }
      }

      return success;
    } catch (Exception ex) {
      AppLog.logger.error(ex, "requestCurrentDetails failed");
    }

    return false;
  }
}
