/*
 * Drives the main screen: it shows the recording state, the selected category and car, and a set
 * of car cards, all read from one shared preferences file. Listeners are paired across the
 * lifecycle. The preference listener is added in onCreate and removed in onDestroy. The broadcast
 * receiver is added in onViewCreated and removed in onDestroyView. The EventBus subscription is
 * added in onStart and removed in onStop. Card callbacks record per-card flags in
 * cardFragmentStates and then call updateCardsComponent2, which uses those flags to choose between
 * the progress indicator and the empty text. Car loading runs on a shared single-thread executor.
 */
package app.callbacks;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;
import com.synovia.mycartracks.component.CustomRecordingSwitch;
import com.synovia.mycartracks.receiver.TrackingChecklistReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.CarActionListener;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.PreferenceStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.notifications.TaggedHolder;
import app.settings.ui.RecordingModeDialog;
import app.tracking.PreferenceChangeListener;
import app.ui.callbacks.MultiRoleListener;
import database.DatabaseProvider;
import events.CarsSyncSuccessEvent;
import lock.PartialLockConfig;

public class MainFragment extends Fragment implements CarActionListener {

    /**
     * Static, so every instance of this fragment shares one background thread, and submitted tasks
     * run one at a time in submission order. updateCarsComponent2 queues its MultiActionTask here.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ExtendedFloatingActionButton manualRecordingFab;
    public CustomRecordingSwitch recordingSwitch;
    public TextView recordingSwitchLabel;
    public TextView categoryLabel;
    public MaterialButton selectedCategoryButton;
    public MaterialButton selectedCarButton;
    public LinearLayout recordingParent;
    public TextView recordingTitle;
    public TextView recordingDesc;
    public MaterialButton recordingModeButton;
    public NestedScrollView scrollView;
    /**
     * Read in onViewCreated from the recording track key, with -1 when no value is stored.
     */
    public Long recordingTrackId;
    /**
     * Created and registered in onViewCreated and unregistered in onDestroyView, so its
     * registration follows the view lifecycle, not the fragment's.
     */
    public TrackingChecklistReceiver checklistReceiver;

    /**
     * Opened in onCreate, and every update method reads it, so none of them can run before
     * onCreate.
     */
    public SharedPreferences sharedPrefs;

    public MyTracksProviderUtilsImpl settingsHelper;

    /**
     * Final, so register and unregister get the same instance. This field also holds the strong
     * reference, because SharedPreferences keeps its change listeners only weakly.
     */
    public final PreferenceChangeListener prefsChangeListener = new PreferenceChangeListener(this, 1);

    public long lastRefreshTime = 0;

    /**
     * Keyed by the card id passed to the callbacks. firstFlag is set false by onCarSelected and
     * true by onCarDeleted, and secondFlag holds the last visibility from onCarChanged. A null
     * flag means no report yet, and onPause resets both flags to null while keeping the keys.
     */
    public final HashMap<String, FlagHolder> cardFragmentStates = new HashMap<>();

    /**
     * Readiness compares counts with ==, so exactly six map entries with non-null flags are needed
     * before the cards count as ready.
     */
    public static final int cardCount = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is passed as lifecycle owner, so results for this key are delivered only
        // while it is at least started, and the listener is removed when it is destroyed.
        getParentFragmentManager().setFragmentResultListener("recording_mode_result_key", this, new CallbackAdapter(this, 1));
        // The context is available here because onCreate runs after the fragment is attached.
        sharedPrefs = getContext().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        settingsHelper = DatabaseProvider.get(getContext());
        if (sharedPrefs != null) {
            ej.d_2.a.a("--------------> sharedPreferences registerOnSharedPreferenceChangeListener ");
            // Registered here rather than in onViewCreated, so preference changes keep arriving
            // while the view is torn down and rebuilt.
            sharedPrefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.f_main, container, false);

        recordingSwitch = rootView.findViewById(R.id.f_main_recording_switch);
        recordingSwitchLabel = rootView.findViewById(R.id.a_main_recording_switch_label);
        recordingParent = rootView.findViewById(R.id.a_main_recording_parent);
        recordingTitle = rootView.findViewById(R.id.a_main_recording_title);
        recordingDesc = rootView.findViewById(R.id.a_main_recording_desc);
        recordingModeButton = rootView.findViewById(R.id.a_main_recording_switch_mode);
        categoryLabel = rootView.findViewById(R.id.f_main_category_label);
        selectedCategoryButton = rootView.findViewById(R.id.a_main_selected_category);
        selectedCarButton = rootView.findViewById(R.id.a_main_selected_car);
        rootView.findViewById(R.id.collapsing_toolbar_layout);
        rootView.findViewById(R.id.app_bar_layout);
        rootView.findViewById(R.id.f_main_app_bar_control);

        manualRecordingFab = rootView.findViewById(R.id.a_main_manual_recording_fab);
        manualRecordingFab.setOnClickListener(new ActionClickListener2(this, 0));

        scrollView = rootView.findViewById(R.id.a_main_scroll_view);

        // Runs after categoryLabel is assigned so its null guard passes, and it reads sharedPrefs
        // set in onCreate.
        updateCategoryLabel();

        // Update the recording FAB text based on current recording state
        MainActivity3 activity = (MainActivity3) getActivity();
        if (activity != null) {
            // getActivity can be null here, so the FAB refresh is skipped in that case; onResume
            // refreshes it again.
            updateRecordingFab(activity);
        }

        ej.d_2.a.a("onCreate() - finish");
        return rootView;
    }

    public void updateRecordingFab(MainActivity3 activity) {
        // Returns when the view has not been created yet, because callers such as
        // updateRecordingComponent2 can run before onCreateView.
        if (manualRecordingFab == null) return;

        // Only show when manual mode is selected and the activity state is 1
        boolean isManualMode = "manual".equals(AppUtils.getAutoRecordingAction(sharedPrefs));
        boolean isOnTracksTab = activity.toolbarState == 1;

        if (isOnTracksTab && isManualMode) {
            manualRecordingFab.show();
        } else {
            manualRecordingFab.hide();
        }

        if (manualRecordingFab != null) {

            int whiteColor = requireContext().getColor(R.color.white);
            AppUtils.setTextColor(manualRecordingFab, whiteColor);


            // The flag is the auto-tracking setting, not the track id, so the button shows Stop
            // whenever auto tracking is enabled, even with no track stored.
            boolean isRecording = AppUtils.isAutoTrackingEnabled(sharedPrefs);
            final int backgroundColor;

            if (!isRecording) {
                backgroundColor = requireContext().getColor(R.color.material_a700_3);
            } else {
                // Show ERROR color for "Stop Recording" button
                final TypedValue typedValue = new TypedValue();
                final Context context = getContext();
                // With resolveRefs true, typedValue.data holds the final color int when the
                // attribute is a color.
                context.getTheme().resolveAttribute(R.attr.colorErrorContainer, typedValue, true);
                backgroundColor = typedValue.data; // error color
            }

            // Forces the alpha byte to 255, making the color fully opaque; for example 0x80FF0000
            // becomes 0xFFFF0000.
            int transparentBg = androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, 255);
            AppUtils.setBackgroundColor(transparentBg, manualRecordingFab);

            // The icon uses the same flag as the text and background, so all three change
            // together.
            int iconRes = AppUtils.isAutoTrackingEnabled(sharedPrefs) ?
                    R.drawable.ic_stop_24dp : R.drawable.ic_fiber_manual_record_24dp;
            manualRecordingFab.setIconResource(iconRes);

            int textRes = isRecording ?
                    R.string.stop_recording : R.string.start_recording;
            manualRecordingFab.setText(textRes);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Click listeners are attached here instead of in onCreateView. They assume the buttons
        // were found in onCreateView, which runs first.
        selectedCarButton.setOnClickListener(new androidx.appcompat.app.c_2(this, 4));

        selectedCategoryButton.setOnClickListener(new ActionClickListener2(this, 1));

        recordingModeButton.setOnClickListener(new ActionClickListener2(this, 2));

        recordingSwitch.setOnCustomSwitchChangedListener(new MultiRoleListener(this, 15));

        // -1 is the sentinel for "no track recording"; updateRecordingSwitch treats only values
        // above 0 as a track.
        recordingTrackId = sharedPrefs
                .getLong(getString(R.string.recording_track_key), -1L);

        checklistReceiver = new TrackingChecklistReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Listens for location provider, connectivity and Bluetooth state changes; the matching
        // unregisterReceiver is in onDestroyView.
        getContext().registerReceiver(checklistReceiver, intentFilter);

        scrollView.setOnScrollChangeListener(new ScrollListener(this));

        MainActivity3 requireActivity = (MainActivity3) requireActivity();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sharedPrefs != null) {
            ej.d_2.a.a("--------------> sharedPreferences unregisterOnSharedPreferenceChangeListener ");
            sharedPrefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must stay paired with the registration in onViewCreated; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getContext().unregisterReceiver(checklistReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        ej.d_2.a.a("Fragment onPause");

        // Clearing both flags makes every card report again after the pause, so
        // updateCardsComponent2 shows the progress indicator until all six have reported.
        for (FlagHolder states : cardFragmentStates.values()) {
            states.firstFlag = null;
            states.secondFlag = null;
        }
        MainActivity3 activity = (MainActivity3) getActivity();

        if (activity != null) {
            // Removes this screen's menu items while paused; onResume inflates them again.
            activity.toolbar.getMenu().clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tag must match the one the sheet was shown with, otherwise an open sheet is not
        // found and the dismiss is skipped.
        RecordingModeDialog modeDialog = (RecordingModeDialog) getParentFragmentManager().findFragmentByTag("MainSettingsBottomSheetDialog");
        if (modeDialog != null) {
            modeDialog.dismiss();
        }

        // Records a screen view on each resume, not only on first creation.
        FirebaseManager.getInstance(getContext()).logScreenView("activity_main", "MainActivity3");
        // The whole view is refreshed first, then the switch is synced, so preference changes made
        // while paused show up.
        updateMainView2();
        updateRecordingSwitch();

        MainActivity3 activity = (MainActivity3) getActivity();
        if (activity != null) {
            // Toolbar.inflateMenu adds items to the existing menu, so clearing first prevents
            // duplicate items after repeated resumes.
            activity.toolbar.getMenu().clear();
            activity.toolbar.inflateMenu(R.menu.main_menu4);

            updateRecordingFab(activity);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriber is sticky, so registering here immediately delivers the last posted
        // CarsSyncSuccessEvent, even one posted while this fragment was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no event is delivered during or after stopping.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleServerCarsSyncSuccessEvent(CarsSyncSuccessEvent event) {
        ej.d_2.a.a("serverCarsSuccessSyncReceiver.onReceive()");
        updateCarsComponent2();
    }

    /**
     * Starting with the lock enabled launches the passcode screen with request code 1001, and
     * stopping with request code 1002. The result goes to the activity's onActivityResult, because
     * the activity starts it. Without the lock, the activity's start or stop method is called
     * directly. Both branches expect the shared TaggedHolder value to be a PartialLockConfig.
     */
    public void toggleRecording(boolean start) {
        MainActivity3 activity = (MainActivity3) getActivity();
        if (activity == null) return;

        if (start) {
            PartialLockConfig lockActive = (PartialLockConfig) TaggedHolder.getSharedInstance().value;
             if (lockActive.isEnabled()) {
                Intent intent = new Intent(getActivity(), PasscodeUnlockAndManageActivity.class);
                getActivity().startActivityForResult(intent, 1001);
            } else {
                activity.fireStartRecording4();
            }
        } else {
            PartialLockConfig lockActive = (PartialLockConfig) TaggedHolder.getSharedInstance().value;
             if (lockActive.isEnabled()) {
                Intent intent = new Intent(getActivity(), PasscodeUnlockAndManageActivity.class);
                getActivity().startActivityForResult(intent, 1002);
            } else {
                activity.stopAutoTracking();
            }
        }
    }

    @Override
    public void onCarSelected(String carId) {

        if (cardFragmentStates.containsKey(carId)) {
            FlagHolder states = cardFragmentStates.get(carId);
            states.firstFlag = false;
            cardFragmentStates.put(carId, states);
        } else {
            FlagHolder holder = new FlagHolder();
            holder.firstFlag = false;
            cardFragmentStates.put(carId, holder);
        }

        updateCardsComponent2();
    }

    @Override
    public void onCarChanged(String carId, boolean visible) {
        ej.d_2.a.a("onCardFragmentVisibilityChanged(%s -> %s) [thread=%s]",
                carId, visible, Thread.currentThread().getName());

        if (cardFragmentStates.containsKey(carId)) {
            FlagHolder states = cardFragmentStates.get(carId);
            states.secondFlag = visible;
            cardFragmentStates.put(carId, states);
        } else {
            FlagHolder holder = new FlagHolder();
            holder.secondFlag = visible;
            cardFragmentStates.put(carId, holder);
        }

        logCardHierarchy("BEFORE updateCardsComponent (" + carId + ")");
        updateCardsComponent2();
    }

    @Override
    public void onCarDeleted(String carId) {
        if (cardFragmentStates.containsKey(carId)) {
            FlagHolder states = cardFragmentStates.get(carId);
            states.firstFlag = true;
            cardFragmentStates.put(carId, states);
        } else {
            FlagHolder holder = new FlagHolder();
            holder.firstFlag = true;
            cardFragmentStates.put(carId, holder);
        }
        updateCardsComponent2();
    }

    /**
     * Logs each child of the cards container with its id name, class and visibility, and returns
     * early when the view or container is missing.
     */
    public void logCardHierarchy(String stage) {
        View rootView = getView();
        if (rootView == null) return;

        ViewGroup cardsParent = rootView.findViewById(R.id.a_main_cards_parent);
        if (cardsParent == null) {
            ej.d_2.a.i("[%s] cardsParent == null", stage);
            return;
        }

        ej.d_2.a.a("========== CARD HIERARCHY (%s) ==========", stage);
        ej.d_2.a.a("cardsParent visibility=%s childCount=%d",
                cardsParent.getVisibility() == View.VISIBLE ? "VISIBLE" :
                        (cardsParent.getVisibility() == View.INVISIBLE ? "INVISIBLE" : "GONE"),
                cardsParent.getChildCount());

        for (int i = 0; i < cardsParent.getChildCount(); i++) {
            View child = cardsParent.getChildAt(i);
            String idName;
            if (child.getId() == View.NO_ID) {
                idName = "NO_ID";
            } else {
                try {
                    // getResourceEntryName throws for ids that have no resource entry, such as
                    // generated ids, so the numeric id is logged instead.
                    idName = getResources().getResourceEntryName(child.getId());
                } catch (Exception e) {
                    idName = "id=" + child.getId();
                }
            }
            String visibility = child.getVisibility() == View.VISIBLE ? "VISIBLE" :
                    (child.getVisibility() == View.INVISIBLE ? "INVISIBLE" : "GONE");

            ej.d_2.a.a("child[%d]: id=%s class=%s visibility=%s", i,
                     idName, child.getClass().getSimpleName(), visibility);
        }
        ej.d_2.a.a("========================================");
    }

    /**
     * Order: recording texts and colors, category button, car loading (queued, so it finishes
     * later), then card readiness.
     */
    public void updateMainView2() {
        ej.d_2.a.a("updateMainView()");
        updateRecordingComponent2();
        updateCategoryComponent2();
        updateCarsComponent2();
        updateCardsComponent2();
    }

    /**
     * Builds the recording card from four preference values. Tracking mode and battery-save choose
     * the title, description and switch label. Auto tracking and the stored track id then choose
     * the background and may overwrite the title and description.
     */
    public void updateRecordingComponent2() {
        ej.d_2.a.a("updateRecordingComponent()");

        long recordingTrackId2 = sharedPrefs.getLong(getString(R.string.recording_track_key),
                -1L);
        final boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(sharedPrefs);
        String autoRecordingAction = AppUtils.getAutoRecordingAction(sharedPrefs);
        boolean batterySaveEnabled = AppUtils.isActivityRecognitionBatterySave(sharedPrefs);

        Context context = requireContext();

        ej.d_2.a.a("recordingTrackId: " + recordingTrackId2);
        ej.d_2.a.a("autoTrackingEnabled: " + autoTrackingEnabled);
        ej.d_2.a.a("autoRecordingAction: " + autoRecordingAction);
        ej.d_2.a.a("activityRecognitionBatterySaveEnabled: " + batterySaveEnabled);


        String autoRecordingAction2;
        // Reports the mode as an analytics user property. For example, "move" with battery save
        // enabled becomes "move2", and every other combination is sent unchanged.
        if (batterySaveEnabled && autoRecordingAction.equals("move")) {
            autoRecordingAction2 = "move2";
        } else {
            autoRecordingAction2 = autoRecordingAction;
        }

        FirebaseManager.getInstance(getContext()).setUserProperty("tracking_mode", autoRecordingAction2);

        // In manual mode only the switch label is set here; the title and description come from
        // the tracking-state branch below.
        if (autoRecordingAction.equals("manual")) {
            AppUtils.setTextResource(recordingSwitchLabel, R.string.manual);
        } else if (autoRecordingAction.equals("move")) {

            AppUtils.setTextResource(recordingTitle, R.string.start_driving2);
            AppUtils.setText(recordingDesc, getString(R.string.recording_will_auto_start, AppUtils.getAutoTrackedCarName(context, sharedPrefs)));

            if (batterySaveEnabled) {
                // The trailing asterisk marks automatic mode with battery save on, the same way
                // updateCategoryLabel marks auto-category.
                AppUtils.setText(recordingSwitchLabel, getString(R.string.automatic) + " *");
            } else {
                AppUtils.setTextResource(recordingSwitchLabel, R.string.automatic);
            }
        } else if (autoRecordingAction.equals("charger")) {
            AppUtils.setTextResource(recordingTitle, R.string.waiting_for_charger);
            AppUtils.setTextResource(recordingDesc, R.string.waiting_for_charger_desc);
            AppUtils.setTextResource(recordingSwitchLabel, R.string.charger);
        } else if (autoRecordingAction.equals("bluetooth")) {
            AppUtils.setTextResource(recordingTitle, R.string.waiting_for_bluetooth);
            AppUtils.setTextResource(recordingDesc, R.string.waiting_for_bluetooth_desc);
            AppUtils.setTextResource(recordingSwitchLabel, R.string.bluetooth);
        }

        // When enabled: manual mode with no track (-1), or any track id above 0, shows the
        // recording texts. Any other case, such as "move" with -1, keeps the waiting texts set
        // above.
        if (autoTrackingEnabled) {
            int materialA700Color = getResources().getColor(R.color.material_a700_3);
            AppUtils.setBackgroundColor(materialA700Color, recordingParent);
            if (autoRecordingAction.equals("manual") && recordingTrackId2 == -1) {
                AppUtils.setTextResource(recordingTitle, R.string.recording2);
                AppUtils.setTextResource(recordingDesc, R.string.recording2_start_desc);
            } else if (recordingTrackId2 > 0) {
                AppUtils.setTextResource(recordingTitle, R.string.recording2);
                AppUtils.setTextResource(recordingDesc, R.string.recording2_desc);
            }
        } else {
            AppUtils.setTextResource(recordingTitle, R.string.recording_stopped);

            // The manual "stopped" text is used only in manual mode with no stored track; a stored
            // track shows the automatic text even in manual mode.
            if (autoRecordingAction.equals("manual") && recordingTrackId2 == -1) {
                AppUtils.setTextResource(recordingDesc, R.string.recording_stopped_manual);
            } else {
                AppUtils.setTextResource(recordingDesc, R.string.recording_stopped_automatic);
            }

            // Store the color value
            int recordingStopped;
            final TypedValue typedValue = new TypedValue();
            final Context context1 = getContext();
            context1.getTheme().resolveAttribute(R.attr.colorErrorContainer, typedValue, true);
            recordingStopped = typedValue.data;

            AppUtils.setBackgroundColor(recordingStopped, recordingParent);
        }

        // Update the recording FAB text based on current recording state
        MainActivity3 activity = (MainActivity3) getActivity();
        if (activity != null) {
            updateRecordingFab(activity);
        }

    }

    /**
     * Category 0 shows business in orange and 1 shows personal in green. Any other value leaves
     * the button text and color as they were.
     */
    public void updateCategoryComponent2() {
        ej.d_2.a.a("updateCategoryComponent()");
        updateCategoryLabel();
        int selectedCategory = AppUtils.getSelectedCategory(sharedPrefs);

        if (selectedCategory == 0) {
            AppUtils.setTextResource(selectedCategoryButton, R.string.trackdetails_category_business);
            AppUtils.setTextColor(selectedCategoryButton,
                    getResources().getColor(R.color.orange2));
        } else if (selectedCategory == 1) {
            AppUtils.setTextResource(selectedCategoryButton, R.string.trackdetails_category_personal);
            AppUtils.setTextColor(selectedCategoryButton,
                    getResources().getColor(R.color.personal_green_100));
        }
    }

    public void updateCarsComponent2() {

        ej.d_2.a.a("updateCarsComponent()");
        // Read on the calling thread, then passed to the task, which runs on the shared executor.
        long selectedCar = AppUtils.getSelectedCarId(sharedPrefs);

        executor.execute(new MultiActionTask(this,1, selectedCar));

    }


    /**
     * Example: six entries, all with non-null firstFlag and secondFlag, none visible, gives
     * fullyReady true and visibleCount 0. The indicator is then hidden and the empty text shown.
     * With only five entries the indicator stays visible and the empty text stays hidden.
     */
    public void updateCardsComponent2() {
        ej.d_2.a.a("updateCardsComponent()");

        ej.d_2.a.a("---- Card fragment states ----");
        for (Map.Entry<String, FlagHolder> entry : cardFragmentStates.entrySet()) {
            ej.d_2.a.a("fragment=%s resumed=%s visible=%s",
                    entry.getKey(), entry.getValue().firstFlag, entry.getValue().secondFlag);
        }
        ej.d_2.a.a("------------------------------");

        View mainView = getView();
        // Card callbacks can arrive when the view does not exist, so only the flags are updated
        // and the views are left alone.
        if (mainView == null) {
            return;
        }

        CircularProgressIndicator progressIndicator = mainView.findViewById(R.id.a_main_indicator);
        TextView emptyTextView = mainView.findViewById(R.id.a_main_cards_empty);

        ej.d_2.a.a("isAllCardFragmentsResumed()");
        int readyCount = 0;
        for (FlagHolder states : cardFragmentStates.values()) {
            if (states.firstFlag != null) {
                readyCount++;
            }
        }
        ej.d_2.a.a("readyCount: " + readyCount);
        boolean allCardsReady = readyCount == cardCount;

        int visibleKnownCount = 0;
        for (FlagHolder states : cardFragmentStates.values()) {
            if (states.secondFlag != null) {
                visibleKnownCount++;
            }
        }
        ej.d_2.a.a("visibleKnownCount: " + visibleKnownCount);
        final boolean allVisibilityKnown = visibleKnownCount == cardCount;


        int visibleCount = 0;
        for (String fragmentName : cardFragmentStates.keySet()) {
            FlagHolder states = cardFragmentStates.get(fragmentName);
            ej.d_2.a.a("getVisibleFragmentCount(), fragmentName: " + fragmentName
                    + ", isVisible: " + states.secondFlag);

            // Checks for null before unboxing, because cards that have not reported visibility
            // keep a null secondFlag.
            if (states.secondFlag != null && states.secondFlag) {
                visibleCount++;
            }
        }

        ej.d_2.a.a("getVisibleFragmentCount(), visibleCount: " + visibleCount);

        // Show progress indicator until everything ready
        boolean fullyReady = allCardsReady && allVisibilityKnown;

        progressIndicator.setVisibility(fullyReady ? View.GONE : View.VISIBLE);

        // Show empty state only when fully ready AND nothing visible
        boolean showEmptyState = fullyReady && visibleCount == 0;
        emptyTextView.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);

        ej.d_2.a.a("cards ready=%s visibleCount=%d empty=%s",
                allCardsReady, visibleCount, showEmptyState);

        logCardHierarchy("updateCardsComponent END");
    }

    public void updateCategoryLabel() {
        // Null before onCreateView, so calls from earlier lifecycle stages do nothing.
        if (categoryLabel == null) return;
        String labelText = getString(R.string.mycartracks_category);
        if (PreferenceStore.isAutoCategoryEnabled(sharedPrefs)) {
            labelText += " *";
        }
        AppUtils.setText(categoryLabel, labelText);
    }

    public void updateRecordingSwitch() {
        long trackId = sharedPrefs.getLong(getString(R.string.recording_track_key), -1);
        // Checked when auto tracking is enabled or a track id above 0 is stored. setChecked is
        // called only when that differs from the current state.
        boolean shouldBeChecked = AppUtils.isAutoTrackingEnabled(sharedPrefs) || trackId > 0;

        if (recordingSwitch.isChecked() != shouldBeChecked) {
            recordingSwitch.setChecked(shouldBeChecked);
        }
    }

    /** The name that the preference listener calls: refreshes the whole main view. */
    public void updateMainView() {
        updateMainView2();
    }

    /** The application context of the fragment's host. */
    public android.content.Context getAppContext() {
        // requireContext throws IllegalStateException when the fragment is not attached; the
        // application context remains valid after the fragment is gone.
        return requireContext().getApplicationContext();
    }
}
