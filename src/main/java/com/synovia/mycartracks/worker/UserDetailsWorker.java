/*
 * Reports the device's locale and formatting settings to the sync server and stores the account
 * and plan flags it returns. doWork posts a UserDetailsSyncEvent on the default EventBus with code
 * 1 at the start, 2 on success and 3 on any failure. It then checks that a user email is stored
 * and that the work's action is the user-details request before calling sendUserDetails.
 * sendUserDetails builds and posts a JSON request. On a zero response code it logs analytics
 * events, posts a sticky PlanUpgradeEvent, sets analytics user properties and saves a UserDetails
 * built from the response. The context and preferences fields are set only in initialize, and both
 * methods read them.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;

import ej.d_2;

import events.PlanUpgradeEvent;
import events.UserDetailsSyncEvent;

import java.io.IOException;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.ServerSync;

import androidx.work.ListenableWorker.Result;
import org.greenrobot.eventbus.EventBus;

public class UserDetailsWorker extends AbstractWorker {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Both fields stay null until initialize runs.
     */
    public Context context;
    public SharedPreferences preferences;

    public UserDetailsWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final void initialize() {
        this.context = getApplicationContext();
        // This is the same private preferences file that the unreviewed-summary worker reads the
        // metric units flag from.
        preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    @Override
    public final Result doWork() {
        boolean success = false;

        d_2.a.a("UserDetailsWorker.doWork()");

        // The start event is posted before any check, so each start event is followed by exactly
        // one event with code 2 or 3.
        EventBus.getDefault().post(new UserDetailsSyncEvent(1));

        try {
            String userEmail = AppUtils.getUserEmail(preferences);
            // Without an email the request is never built; the run ends as a failure with code 3.
            if (TextUtils.isEmpty(userEmail)) {
                d_2.a.i("User email is not selected!");
                EventBus.getDefault().post(new UserDetailsSyncEvent(3));
                return Result.failure();
            }

            String action = getAction();
            // The exception is thrown inside the try, so it ends up in the catch below, which
            // posts code 3 and returns failure.
            if (TextUtils.isEmpty(action)) {
                throw new UnsupportedOperationException("Action is not deffined!");
            }

            // Any other non-empty action leaves success false, so the run still ends as a failure
            // with code 3.
            if (action.equals("com.synovia.mycartracks.REQUEST_USER_DETAILS_ACTION")) {
                success = sendUserDetails(context, userEmail);
            }
        } catch (Throwable t) {
            EventBus.getDefault().post(new UserDetailsSyncEvent(3));
            return Result.failure();
        }

        if (success) {
            EventBus.getDefault().post(new UserDetailsSyncEvent(2));
            return Result.success();
        } else {
            EventBus.getDefault().post(new UserDetailsSyncEvent(3));
            return Result.failure();
        }
    }

    /**
     * Returns true only when the server answers code 0 and the details have been saved. Every
     * exception is caught and logged here, so the caller only ever sees false on a problem.
     */
    public final boolean sendUserDetails(Context context, String userEmail) {
        boolean result = false;

        try {
            JSONObject request = new JSONObject();
            request.put("ue", userEmail);
            String tz = java.util.TimeZone.getDefault().getID();
            request.put("tz", tz);
            String dp = UserDetailsWorker.getDatePattern();
            request.put("dp", dp);
            // Sent as the number 24 or 12, depending on the device's clock setting.
            int tf = android.text.format.DateFormat.is24HourFormat(context) ? 24 : 12;
            request.put("tf", tf);
            String currencyCode = "USD";

            // Currency.getInstance throws for a locale without a country, for example a bare
            // language locale. The empty catch then leaves the USD default in place.
            try {
                java.util.Locale locale = java.util.Locale.getDefault();
                Currency currency = Currency.getInstance(locale);
                currencyCode = currency == null ? "USD" : currency.getCurrencyCode();
            } catch (Exception e) {
            }

            request.put("c", currencyCode);
            String locale = java.util.Locale.getDefault().getLanguage();
            request.put("l", locale);
            // The SIM country is used when available; otherwise the locale's country is sent.
            String co = getSimCountry(context);
            request.put("co", co);
            // This reads the context field rather than the parameter, so it depends on initialize
            // having run.
            String metricUnitsKey = this.context.getString(R.string.metric_units_key);
            boolean mu = preferences.getBoolean(metricUnitsKey, true);
            request.put("mu", mu);
            JSONObject response = ServerSync.postJson("https://www.service-host.example/userDetailsServlet", request);

            // A code of 0 saves the details. A code of 1 only logs an error. A missing or other
            // code falls through silently, and the method returns false in every case except 0.
            if (response.has("code") && response.getInt("code") == 0) {
                // Keys missing from the response fall back to defaults: the car permissions
                // default to allowed, the package flags to false, the package id to -1, the price
                // to 0, the currency to USD and the name to empty.
                boolean accountIdUser = response.has("ai") ? response.getBoolean("ai") : false;
                boolean addCarAllowed = response.has("aca") ? response.getBoolean("aca") : true;
                boolean editCarAlllowed = response.has("eca") ? response.getBoolean("eca") : true;
                boolean deleteCarAlllowed = response.has("dca") ? response.getBoolean("dca") : true;
                boolean isActivePackage = response.has("ap") ? response.getBoolean("ap") : false;
                boolean isPotentiallyActivePackage = response.has("pap") ? response.getBoolean("pap") : false;
                long activePackageId = response.has("iap") ? response.getLong("iap") : -1;
                double activePackagePrice = response.has("prap") ? response.getDouble("prap") : 0d;
                String activePackageCurrency = response.has("cap") ? response.getString("cap") : "USD";
                String activePackageName = response.has("nap") ? response.getString("nap") : "";
                d_2.a.a("activePackageId: " + activePackageId);
                d_2.a.a("activePackagePrice: " + activePackagePrice);
                d_2.a.a("activePackageCurrency: " + activePackageCurrency);
                d_2.a.a("activePackageName: " + activePackageName);
                UserDetails oldDetails = AppUtils.getUserDetails(preferences);
                // A purchase counts as new when the package is active and there are either no
                // stored details or a different stored package id. For example, stored id 5 with
                // received 7 gives true, while received 7 again gives false.
                boolean isNewPurchase = (isActivePackage && oldDetails == null) ||
                        (isActivePackage && oldDetails != null
                                && activePackageId != oldDetails.getActivePackageId());
                if (isNewPurchase) {
                    FirebaseManager fm = FirebaseManager.getInstance(context);
                    fm.logEvent("active_package");
                }

                // A potentially active package with a changed or first-seen id also counts as a
                // new purchase, even when it is not active.
                if (isPotentiallyActivePackage && (oldDetails == null ||
                        activePackageId != oldDetails.getActivePackageId())) {
                    FirebaseManager fm = FirebaseManager.getInstance(context);
                    fm.logEvent("potentially_active_package");
                    isNewPurchase = true;
                }

                // Exactly one of the two sticky events is posted: false when paid or potentially
                // paid, true otherwise. Being sticky, it also reaches subscribers that register
                // later.
                if (isActivePackage || isPotentiallyActivePackage) {
                    EventBus.getDefault().postSticky(new PlanUpgradeEvent(false));
                }

                if (!isActivePackage && !isPotentiallyActivePackage) {
                    EventBus.getDefault().postSticky(new PlanUpgradeEvent(true));
                }

                // The purchase event is logged only when there is a real package id, so the -1
                // default never produces one.
                if (isNewPurchase && activePackageId != -1) {
                    android.os.Bundle params = new android.os.Bundle();
                    params.putString("transaction_id", String.valueOf(activePackageId));
                    params.putDouble("value", activePackagePrice);
                    params.putString("currency", activePackageCurrency);
                    ((FirebaseAnalytics) FirebaseManager.getInstance(context).delegate).logEvent("purchase", params);
                }

                FirebaseManager.getInstance(context);
                FirebaseManager.setUserId(context, userEmail);
                FirebaseManager fm = FirebaseManager.getInstance(context);
                fm.setUserProperty("paid_user", String.valueOf(isActivePackage || isPotentiallyActivePackage));
                fm = FirebaseManager.getInstance(context);
                fm.setUserProperty("account_id_user", String.valueOf(accountIdUser));
                // The saved object is built only from this response, so it replaces every
                // previously stored field.
                UserDetails details = new UserDetails();
                details.setAccountIdUser(accountIdUser);
                details.setAddCarAllowed(addCarAllowed);
                details.setEditCarAlllowed(editCarAlllowed);
                details.setDeleteCarAlllowed(deleteCarAlllowed);
                details.setActivePackage(isActivePackage);
                details.setPotentiallyActivePackage(isPotentiallyActivePackage);
                details.setActivePackageId(activePackageId);
                details.setActivePackagePrice(activePackagePrice);
                details.setActivePackageCurrency(activePackageCurrency);
                details.setActivePackageName(activePackageName);
                d_2.a.a("result userDetails: " + details);
                AppUtils.saveUserDetails(details, preferences);
                result = true;
            } else if (response.has("code") && response.getInt("code") == 1) {
                d_2.a.c("Unable to send user details request, unexpected error!");
            }
        } catch (JSONException e) {
            d_2.a.d(e, "Unable to create user details request JSON object!");
        } catch (IOException e) {
            d_2.a.d(e, "Unable to send user details request JSON to server!");
        } catch (Exception e) {
            d_2.a.d(e, "Unknown exception!");
        }

        return result;
    }

    /**
     * Maps the default locale to a date pattern. Because && binds tighter than ||, "en" matches
     * dd/MM/yyyy only with GB, while "fr" and "es" match it for any country. For example, en_CA
     * falls through to yyyy-MM-dd.
     */
    public static String getDatePattern() {
        java.util.Locale defaultLocale = java.util.Locale.getDefault();
        String language = defaultLocale.getLanguage();
        String country = defaultLocale.getCountry();

        if ("sk".equals(language) || "ro".equals(language)) {
            return "dd.MM.yyyy";
        } else if ("en".equals(language) && "US".equals(country)) {
            return "MM/dd/yyyy";
        } else if (
                "en".equals(language) && "GB".equals(country) ||
                        "fr".equals(language) ||
                        "es".equals(language)) {
            return "dd/MM/yyyy";
        } else if ("de".equals(language)) {
            return "dd.MM.yyyy";
        } else {
            return "yyyy-MM-dd";
        }
    }

    /**
     * Returns the SIM country in upper case. If there is no telephony service, the SIM country is
     * empty, or an exception occurs, it returns the default locale's country instead, which can
     * itself be empty.
     */
    public static String getSimCountry(Context c) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simCountryIso = telephonyManager.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountryIso)) {
                    // Upper-casing with Locale.US keeps the letters ASCII whatever the device
                    // language, for example avoiding the Turkish dotted capital I.
                    return simCountryIso.toUpperCase(java.util.Locale.US);
                }
            }
        } catch (Exception ignored) {
        }
        return java.util.Locale.getDefault().getCountry().toUpperCase(java.util.Locale.US);
    }

}
