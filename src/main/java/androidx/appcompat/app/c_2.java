package androidx.appcompat.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.Auth;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.AboutActivity;
import com.synovia.mycartracks.activity.CarDetailActivity;
import com.synovia.mycartracks.activity.DefaultAccountActivity;
import com.synovia.mycartracks.activity.DefaultUnitActivity;
import com.synovia.mycartracks.activity.FeedbackActivity;
import com.synovia.mycartracks.activity.FeedbackRateActivity;
import com.synovia.mycartracks.activity.JobsActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.NoCarsActivity;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.SendFeedbackWorker;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.notifications.TaggedHolder;
import app.support2.MultiTaskHolder;
import app.ui.listeners.DialogShowListener;
import colorpicker.ColorPickerDialog;
import logging.AppLog;

/**
 * The app's one click listener for many screens (not a library class, despite its package): kind
 * picks the screen and t is that screen (or fragment). Kinds written here:
 * 3 CarsFragment's add-car button opens CarDetailActivity for a new car;
 * 4 MainFragment's selected-car button opens the vehicle list;
 * 7 the home checklist card's fix button opens the tracking checklist; 15 AboutActivity's OK button;
 * 16 AccountIdSettingsActivity's save button; 17 CarDetailActivity's colour view and button;
 * 19 DefaultAccountActivity's three sign-in buttons; 20 DefaultUnitActivity's yes/no buttons; 21 FeedbackActivity's send button;
 * 22 FeedbackRateActivity's yes/no buttons; 24 a JobsActivity row's selector box;
 * 25, 26, 27 the "Learn more" button of the power-saving dialog (DialogShowListener's variants);
 * 28 NoCarsActivity's "create default car" button; 29 OnlineTrackingSettingsActivity's upgrade button.
 */
public final class c_2 implements View.OnClickListener {

    public final int s;
    public final Object t;

    public c_2(Object target, int kind) {
        this.s = kind;
        this.t = target;
    }

    @Override
    public void onClick(View view) {
        switch (s) {
            case 3: {
                androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) t;
                Intent intent = new Intent();
                intent.setClassName(fragment.requireContext(), "com.synovia.mycartracks.activity.CarDetailActivity");
                fragment.startActivity(intent);
                return;
            }
            case 4: {
                androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) t;
                Intent intent = new Intent();
                intent.setClassName(fragment.requireContext(), "com.synovia.mycartracks.activity.CarsActivity3");
                fragment.startActivity(intent);
                return;
            }
            case 7: {
                androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) t;
                fragment.startActivity(new Intent(fragment.requireContext(), TrackingChecklistActivity.class));
                return;
            }
            case 15:
                ((AboutActivity) t).finish();
                return;
            case 16:
                // AccountIdSettingsActivity's save button checks the account id as its menu's save does.
                ((com.synovia.mycartracks.activity.AccountIdSettingsActivity) t).saveAccountId();
                return;
            case 17: {
                // The picker starts at the car's colour; its OK (DialogActionListener's colour
                // branch) gives the picked colour to this screen through the holder's value.
                CarDetailActivity activity = (CarDetailActivity) t;
                TaggedHolder callback = new TaggedHolder();
                callback.value = this;
                new ColorPickerDialog(activity, activity.color, callback).show();
                return;
            }
            case 19: {
                DefaultAccountActivity activity = (DefaultAccountActivity) t;
                int id = view.getId();
                if (id == R.id.a_default_account_choose_account) {
                    // Google sign-in; the answer comes back to onActivityResult with request 1001.
                    Intent signIn = Auth.GoogleSignInApi.getSignInIntent(activity.googleApiClient);
                    activity.startActivityForResult(signIn, 1001);
                } else if (id == R.id.a_default_account_use_device_code) {
                    Intent intent = new Intent();
                    intent.setClassName(activity, "com.synovia.mycartracks.activity.AccountIdSettingsActivity");
                    intent.putExtra("first_time", true);
                    activity.startActivity(intent);
                } else if (id == R.id.a_default_account_use_email_pass) {
                    Intent intent = new Intent();
                    intent.setClassName(activity, "com.synovia.mycartracks.activity.EmailPassActivity");
                    activity.startActivity(intent);
                }
                return;
            }
            case 20: {
                // DefaultUnitActivity's yes (metric units) and no buttons store the answer, then go on
                // to the account step as back does.
                DefaultUnitActivity activity = (DefaultUnitActivity) t;
                activity.getSharedPreferences("com.synovia.mycartracks", 0).edit()
                        .putBoolean(activity.getString(R.string.metric_units_key), view.getId() == R.id.button2).commit();
                activity.onBackPressed();
                return;
            }
            case 21: {
                FeedbackActivity activity = (FeedbackActivity) t;
                String userEmail = AppUtils.getUserEmail(activity.prefs);
                String contact = activity.contactInput.getText().toString();
                String text = activity.textInput.getText().toString();
                // The bar form (type 0) sends the slider's value, the radio form (type 2) the
                // chosen answer; the text form (type 1) sends only its text.
                Integer rating = activity.formType == 0 ? Integer.valueOf((int) activity.ratingSlider.getValue()) : null;
                Integer question = activity.formType == 2 ? activity.selectedRating : null;
                Long trackId = activity.trackId == -1L ? null : Long.valueOf(activity.trackId);
                long selectedCarId = AppUtils.getSelectedCarId(activity.prefs);
                Long carId = selectedCarId == -1L ? null : Long.valueOf(selectedCarId);
                Data data = SendFeedbackWorker.createFeedbackRequest(userEmail, contact, rating, question,
                        trackId, carId, text);
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SendFeedbackWorker.class)
                        .setInputData(data)
                        .build();
                WorkManager.getInstance(activity).enqueue(request);
                WorkManager.getInstance(activity).getWorkInfoByIdLiveData(request.getId())
                        .observe(activity, new app.callbacks.CallbackAdapter(activity, 0));
                activity.sendButton.setEnabled(false);
                activity.animateStatus(true);
                return;
            }
            case 22: {
                FeedbackRateActivity activity = (FeedbackRateActivity) t;
                if (view.getId() == R.id.a_feedback_rate_yes) {
                    // Yes opens the app's page in the store, where it can be rated.
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                }
                activity.finish();
                return;
            }
            case 24: {
                // A ticked box selects its job and opens the contextual bar with edit, delete and
                // sync (MultiTaskHolder is the bar's listener); an unticked one closes the bar.
                JobsActivity activity = (JobsActivity) t;
                int position = activity.listView5.getPositionForView(view);
                if (!((CheckBox) view).isChecked()) {
                    activity.contextBar.hideToolbarNavigation();
                    return;
                }
                activity.listView5.setItemChecked(position, true);
                activity.jobId = activity.listView5.getAdapter().getItemId(position);
                Job job = new MyTracksProviderUtilsImpl(activity.getContentResolver(), 22).getJob(activity.jobId);
                activity.contextBar.inflateToolbarMenu(R.menu.jobs_context_menu);
                activity.contextBar.setMenuCallback(new MultiTaskHolder(this, job));
                activity.contextBar.showBackArrow();
                activity.listView5.invalidateViews();
                return;
            }
            case 25:
            case 26:
            case 27: {
                // "Learn more" opens the help pages and leaves the dialog open.
                android.app.Activity activity = ((DialogShowListener) t).activity;
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.vehicle-log.example/")));
                } catch (ActivityNotFoundException e) {
                    AppUtils.showMessage(activity, activity.getString(R.string.no_browser_to_open_page));
                }
                return;
            }
            case 28: {
                NoCarsActivity activity = (NoCarsActivity) t;
                activity.carsLoader.insertCar(AppUtils.getDefaultCar(activity));
                Intent intent = new Intent(activity, MainActivity3.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            case 29: {
                // The account screen's upgrade button: the server's upgrade link opens once the
                // work has it (m1_2 kind 13).
                com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity activity =
                        (com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity) t;
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(com.synovia.mycartracks.worker.PlanUpgradeWorker.class)
                        .setInputData(com.synovia.mycartracks.worker.PlanUpgradeWorker.createPlanUpgradeRequest(
                                AppUtils.getUserEmail(activity.preferences)))
                        .build();
                WorkManager.getInstance(activity).enqueue(request);
                WorkManager.getInstance(activity).getWorkInfoByIdLiveData(request.getId())
                        .observe(activity, new androidx.compose.foundation.lazy.layout.m1_2(13, activity, activity));
                return;
            }
            default:
                AppLog.logger.warn("Click of unknown kind " + s);
        }
    }
}
