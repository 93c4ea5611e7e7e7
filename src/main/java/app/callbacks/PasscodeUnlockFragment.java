/*
 * Unlock screen for a numeric passcode. onCreate reads the type and message arguments,
 * onCreateView wires the ten digit buttons to one shared PasscodeKeyListener with code 0 and the
 * erase button to another with code 1, and onViewCreated fills in the version line and the prompt.
 * showWrongPasscode and dismissUnlock report a failed or a successful unlock, and each calls
 * recordUnlockEvent. recordUnlockEvent reads prefs, so it must run after onCreateView.
 */
package app.callbacks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.AppEventWorker;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public class PasscodeUnlockFragment extends Fragment
{
    /**
     * The message argument is consumed once in onCreate, while type stays in the arguments.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_MESSAGE = "message";

    /**
     * Assigned in onCreateView and read by recordUnlockEvent, so it is null before the view
     * exists.
     */
    public SharedPreferences prefs;
    public EditText pinField;
    public TextInputLayout pinLayout;

    public String pin = null;
    /**
     * Stays -1 when no type argument was given.
     */
    public int type = -1;
    public String message = null;

    public final void showWrongPasscode ()
    {
        AppUtils.showToast(R.string.passcode_wrong_passcode, getActivity());
        recordUnlockEvent(false);
    }

    /**
     * Removes this fragment and reveals the main content, or finishes the hosting activity
     */
    public final void dismissUnlock ()
    {
        FragmentManager fragmentManager = getFragmentManager();
        // getFragmentManager returns null once the fragment is detached, and in that case only the
        // view and result handling below runs.
        if (fragmentManager != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }

        Activity parent = getActivity();
        // Only an exact MainActivity3 host gets its main parent view shown again and the unlock
        // frame hidden; any other host, subclasses included, finishes with RESULT_OK for its
        // caller.
        if (parent != null && parent.getClass().equals(MainActivity3.class))
        {
            View mainView = parent.findViewById(R.id.a_main_parent_parent);
            FrameLayout layout = (FrameLayout)parent.findViewById(R.id.li_pascode_unlock_parent);
            mainView.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        }
        else
        {
            parent.setResult(Activity.RESULT_OK);
            parent.finish();
        }
        recordUnlockEvent(true);
    }

    /**
     * Schedules an app event work request carrying the unlock result
     */
    public final void recordUnlockEvent (boolean pinSuccess)
    {
        // Nothing is scheduled when app events are off.
        if (AppUtils.isAppEventsEnabled(prefs)) {
            Boolean success = pinSuccess;
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("action", "com.synovia.mycartracks.PIN_SUCCESS_EVENT_ACTION");
            map.put("pinSuccess", success);
            // timestamp is the wall-clock time in milliseconds at the moment of the result; Data
            // accepts the String, Boolean and Long values put here.
            map.put("timestamp", System.currentTimeMillis());
            Data input = new Data.Builder().putAll(map).build();
            OneTimeWorkRequest.Builder insertBuilder = new OneTimeWorkRequest.Builder(AppEventWorker.class);
            insertBuilder.setInputData(input);
            Constraints constraints = AppEventWorker.Companion.createDefaultRequest();
            insertBuilder.setConstraints(constraints);
            OneTimeWorkRequest workRequest = insertBuilder.build();
            // requireContext throws IllegalStateException if the fragment is not attached.
            WorkManager.getInstance(requireContext()).enqueue(workRequest);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            type = getArguments().getInt(ARG_TYPE, -1);
            message = getArguments().getString(ARG_MESSAGE);
            // Because the message is removed, a recreated fragment, whose arguments survive, falls
            // back to the default prompt, while type is read again.
            getArguments().remove(ARG_MESSAGE);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(final @NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.f_passcode_unlock, container, false);
        prefs = PreferenceStore.getPreferences(getActivity());

        pinField = view.findViewById(R.id.f_passcode_unlock_pin);
        pinLayout = view.findViewById(R.id.f_passcode_unlock_pin_layout);

        final PasscodeKeyListener keyhandler = new PasscodeKeyListener(this, 0);
        // All ten digit buttons share one listener instance.
        int buttons[] = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (int id : buttons)
        {
            view.findViewById(id).setOnClickListener(keyhandler);
        }
        view.findViewById(R.id.f_passcode_unlock_erase).setOnClickListener(new PasscodeKeyListener(this, 1));
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull final View view, final Bundle savedInstanceState)
    {
        if (requireActivity() != null)
        {
            try
            {
                PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), PackageManager.GET_META_DATA);

                TextView versionText = view.findViewById(R.id.f_passcode_unlock_version);
                String app_name = getString(R.string.app_name);
                // For example, the app name followed by a space and pInfo.versionName.
                versionText.setText(app_name + " " + pInfo.versionName);

                // A null or empty message gives the default prompt; getView returns the view
                // passed in here, since onCreateView has already returned.
                String messageString = (!TextUtils.isEmpty(message) ? message : getString(R.string.passcodelock_prompt_message));
                TextView messageLabel = getView().findViewById(R.id.f_passcode_unlock_prompt);
                messageLabel.setText(messageString);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // The prompt is set inside the try, so a failed package lookup also leaves the
                // prompt label at its layout default.
                ej.d_2.a.k(e, "Failed to get version info.", new Object[0]);
            }
        }
    }
}
