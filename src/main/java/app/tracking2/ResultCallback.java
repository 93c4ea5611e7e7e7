/*
 * Result callback shared by three users and selected by kind. Kind 0 turns an activity snapshot
 * into a DetectedActivityInfo for a LocationCheckRunnable's service. Kind 1 continues account
 * selection in DefaultAccountActivity, and any other value starts sign-in in
 * GoogleAccountSettingsActivity. The target's type must match the kind, or the cast throws
 * ClassCastException.
 */
package app.tracking2;

import app.tasks.g0_2;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.contextmanager.zzz;
import com.google.android.gms.location.DetectedActivity;
import com.synovia.mycartracks.activity.DefaultAccountActivity;
import com.synovia.mycartracks.activity.GoogleAccountSettingsActivity;
import com.synovia.mycartracks.service.AutoTracking2Service;

import ej.AppLog;

import z8.o_2;
import z8.p_2;

public final class ResultCallback implements p_2 {
    public final int kind;
    /**
     * Held as Object and cast to LocationCheckRunnable, DefaultAccountActivity or
     * GoogleAccountSettingsActivity, according to kind.
     */
    public final Object target;

    public ResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void b(o_2 result) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                com.google.android.gms.internal.contextmanager.b_2 snapshotResult =
                        (com.google.android.gms.internal.contextmanager.b_2) result;
                LocationCheckRunnable locationCheckRunnable = (LocationCheckRunnable) target;
                // A snapshot whose status check fails is logged and dropped; nothing is retried
                // here.
                if (!(snapshotResult.s.R().h0())) {
                    AppLog.logger.warn("Could not get the current activity.");
                    return;
                }

                zzz zze = snapshotResult.s.zza();
                // Each link of the chain is checked, so a missing result or an empty list logs the
                // same warning instead of throwing.
                if (zze == null || zze.s == null || zze.s.s == null || zze.s.s.isEmpty()) {
                    AppLog.logger.warn("Could not get the current activity.");
                    return;
                }
                // Only the first detected activity is used; any further entries are ignored.
                DetectedActivity detectedActivity = (DetectedActivity) (zze == null ? null : zze.s).s.get(0);
                AutoTracking2Service service = locationCheckRunnable.service2;
                String activityName = AutoTracking2Service.activityName(service, detectedActivity.h0());
                // source 3 is SNAPSHOT
                DetectedActivityInfo info = new DetectedActivityInfo(detectedActivity.h0(), detectedActivity.t, 3, activityName);
                AppLog.logger.info("XXX Activity Snapshot API - detected activity: " + info);
                // The reading is appended before makeDecision runs, so the decision is made with
                // this snapshot already in the history.
                service.activityHistory.add(info);
                AutoTracking2Service.makeDecision(service);
                return;
            case 1:
                if ((((Status) result).h0())) {
                    DefaultAccountActivity accountActivity = (DefaultAccountActivity) target;
                    // The flag is only read here, not set, so whoever sets it must also clear it
                    // or account requests stay blocked.
                    if (accountActivity.requestingAccountDetails) {
                        AppLog.logger.info("Already requesting account details, skip!");
                        return;
                    }

                    g0_2 apiClient = accountActivity.googleApiClient;
                    // Request code 1001 is what the activity receives back in onActivityResult for
                    // this launch.
                    accountActivity.startActivityForResult(s8.g_2.a(apiClient.x, ((s8.d_2) apiClient.i(n8.a_2.c)).E), 1001);
                }
                return;
            default:
                Status status = (Status) result;
                // When h0() is false, nothing happens and sign-in is not started.
                if ((status.h0())) {
                    GoogleAccountSettingsActivity settingsActivity = (GoogleAccountSettingsActivity) target;
                    settingsActivity.startSignIn();
                }


        }
    }
}
