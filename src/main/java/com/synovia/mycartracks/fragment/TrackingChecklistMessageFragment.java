/*
 * Shows an indefinite snackbar at the bottom of the activity while PermissionHelper reports
 * tracking issues, and dismisses it when they clear. showTrackingIssuesSnackbar is the single
 * entry point. It runs on each resume and on each Bluetooth, connectivity or location services
 * event received between onStart and onStop. It builds the snackbar step by step: it finds a
 * parent view, inflates the content layout, and sets the message, a fix-it action and a warning or
 * error tint. It then hands the snackbar to the manager returned by n_2.F(). Showing and
 * dismissing are announced through SnackbarShowEvent and SnackbarDismissEvent, and onPause
 * dismisses any snackbar before pausing.
 */
package com.synovia.mycartracks.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.c_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import checklist.ChecklistState;

import events.BluetoothEvent;
import events.ConnectivityEvent;
import events.LocationServicesEvent;
import events.SnackbarDismissEvent;
import events.SnackbarShowEvent;

import app.callbacks.ViewRemoveClickListener;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.snackbar.e_2;
import com.google.android.material.snackbar.j_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PermissionHelper;

import logging.AppLog;

import storage.TrackingStore;

import database.DatabaseProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.geofence.n_2;

public class TrackingChecklistMessageFragment extends Fragment {

    public SharedPreferences preferences;

    /**
     * Holds the last snackbar built. It stays set after dismissal, and the next call uses it for
     * the early-return check.
     */
    public Snackbar snackbar;

    public TrackingStore trackStore;

    public final void showTrackingIssuesSnackbar() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            AppLog.logger.warn("Main messages fragment not attached to activity, skip update!");
            return;
        }
        // Uses the same preferences and trackStore that getChecklistState later uses to pick the
        // tint.
        boolean issuesOccur = PermissionHelper.hasIssues(getContext(), this.preferences,
                this.trackStore, true);
        if (issuesOccur) {
            Activity activity = getActivity();

            if (activity != null) {
                Spanned displayMessage2Spanned = Html.fromHtml(getString(R.string.tracking_issues_occur));
                View contentView = activity.findViewById(R.id.fragment_container);
                Snackbar tempSnackbar = this.snackbar;
                // Returns before building anything when M, checked while holding
                // snackbarManager.s, is true for the previous snackbar's managerCallback.
                if (tempSnackbar != null) {
                    n_2 snackbarManager = n_2.F();
                    e_2 tempCallback = tempSnackbar.managerCallback;
                    boolean isCurrent;
                    synchronized (snackbarManager.s) {
                        isCurrent = snackbarManager.M(tempCallback);
                    }
                    // The snackbar is already shown.
                    if (isCurrent) {
                        return;
                    }
                }
                int[] styleAttrs = Snackbar.SNACKBAR_CONTENT_STYLE_ATTRS;

                // Find the parent view the snackbar is attached to.
                ViewGroup parentGroup = null;
                // Walks up from fragment_container. It stops at the first CoordinatorLayout or at
                // the FrameLayout whose id is android.R.id.content. Otherwise it remembers the
                // last FrameLayout passed as a fallback. Example: a container inside a
                // CoordinatorLayout ends there, while one inside plain FrameLayouts under content
                // ends on content.
                do {
                    if (contentView instanceof CoordinatorLayout) {
                        parentGroup = (ViewGroup) contentView;
                        break;
                    }
                    if (contentView instanceof FrameLayout) {
                        if (contentView.getId() == android.R.id.content) {
                            parentGroup = (ViewGroup) contentView;
                            break;
                        }
                        parentGroup = (ViewGroup) contentView;
                    }
                    if (contentView != null) {
                        ViewParent parent = contentView.getParent();
                        if (parent instanceof View) {
                            contentView = (View) parent;
                        } else {
                            contentView = null;
                        }
                    }
                } while (contentView != null);
                // Thrown when the walk found neither kind of parent, which includes the case where
                // fragment_container is missing from the activity.
                if (parentGroup == null) {
                    throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                }
                Context context = parentGroup.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                TypedArray styles = context.obtainStyledAttributes(styleAttrs);
                // The mtrl layout is chosen only when both style ids resolve, meaning neither is
                // -1. If either is missing, the design layout is used.
                int buttonStyle = styles.getResourceId(0, -1);
                int textViewStyle = styles.getResourceId(1, -1);
                styles.recycle();
                SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(buttonStyle != -1
                        && textViewStyle != -1 ? com.synovia.mycartracks.R.layout.mtrl_layout_snackbar_include
                        : com.synovia.mycartracks.R.layout.design_layout_snackbar_include,
                        parentGroup, false);
                Snackbar newSnackbar = new Snackbar(context, parentGroup, contentLayout, contentLayout);
                ((SnackbarContentLayout) newSnackbar.view.getChildAt(0)).getMessageView().setText(displayMessage2Spanned);
                // Both this local and the snackbar's duration are LENGTH_INDEFINITE. The
                // adjustment below is therefore skipped, and the manager receives
                // LENGTH_INDEFINITE.
                int duration = Snackbar.LENGTH_INDEFINITE;
                newSnackbar.duration = Snackbar.LENGTH_INDEFINITE;
                View.OnClickListener autoDeleteCarLogEventListener = new c_2(this, 8);
                CharSequence actionText = context.getText(R.string.fix_it);
                Button actionView = ((SnackbarContentLayout) newSnackbar.view.getChildAt(0)).getActionView();
                // Non-empty fix_it text shows the action button, and its clicks go through
                // ViewRemoveClickListener mode 2 wrapping the c_2 listener. Empty text hides the
                // button. hasAction is set to match either way.
                if (!TextUtils.isEmpty(actionText)) {
                    newSnackbar.hasAction = true;
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText(actionText);
                    actionView.setOnClickListener(
                            new ViewRemoveClickListener(2, newSnackbar, autoDeleteCarLogEventListener));
                } else {
                    actionView.setVisibility(View.GONE);
                    actionView.setOnClickListener(null);
                    newSnackbar.hasAction = false;
                }
                // Stored before the coloring so that the lines below and the next call's check use
                // this snackbar.
                this.snackbar = newSnackbar;
                final int color = getResources().getColor(R.color.white);
                ((SnackbarContentLayout) newSnackbar.view.getChildAt(0)).getActionView().setTextColor(color);
                final int textColor = getResources().getColor(R.color.white);
                ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setTextColor(textColor);
                // A second checklist query, used only for the tint. No errors with a visible
                // checklist gives orange3, and anything else gives the theme's colorError.
                ChecklistState checklistState
                        = PermissionHelper.getChecklistState(getContext(), preferences, trackStore, true);

                boolean showWarnings = !checklistState.hasErrors && checklistState.visible;

                if (showWarnings) {
                    int color2 = getResources().getColor(R.color.orange3);
                    snackbar.view.setBackgroundTintList(ColorStateList.valueOf(color2));
                } else {
                    final TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.colorError, typedValue, true);
                    final int color3 = typedValue.data;
                    snackbar.view.setBackgroundTintList(ColorStateList.valueOf(color3));
                }
                int sdkInt = Build.VERSION.SDK_INT;
                this.snackbar.view.setElevation(0.0f);

                // Hand the snackbar over to the snackbar manager.
                Snackbar shownSnackbar = this.snackbar;
                n_2 snackbarManager = n_2.F();
                AccessibilityManager accessibilityManager = shownSnackbar.accessibilityManager;
                int userDuration = shownSnackbar.duration;
                // A non-indefinite duration would go through the accessibility manager's
                // recommended timeout on API 29 and above, flagged for controls when there is an
                // action. Below 29 it is kept unless there is an action and touch exploration is
                // on, in which case it stays indefinite.
                if (userDuration != Snackbar.LENGTH_INDEFINITE) {
                    if (sdkInt >= 29) {
                        duration = accessibilityManager.getRecommendedTimeoutMillis(userDuration,
                                (shownSnackbar.hasAction ? AccessibilityManager.FLAG_CONTENT_CONTROLS : 0)
                                        | AccessibilityManager.FLAG_CONTENT_ICONS
                                        | AccessibilityManager.FLAG_CONTENT_TEXT);
                    } else if (!shownSnackbar.hasAction || !accessibilityManager.isTouchExplorationEnabled()) {
                        duration = userDuration;
                    }
                }
                e_2 callback = shownSnackbar.managerCallback;
                // Under the manager lock: if M is true for this callback, record u gets the
                // duration, its pending handler messages are dropped, and Y is called on it.
                // Otherwise v_3 is updated when it already holds this callback, or replaced by a
                // new j_2, and then, when u is null or p(u, 4) is false, u is cleared and d0 is
                // called.
                synchronized (snackbarManager.s) {
                    if (snackbarManager.M(callback)) {
                        j_2 currentRecord = (j_2) snackbarManager.u;
                        currentRecord.b = duration;
                        ((Handler) snackbarManager.t).removeCallbacksAndMessages(currentRecord);
                        snackbarManager.Y((j_2) snackbarManager.u);
                    } else {
                        j_2 nextRecord = (j_2) snackbarManager.v_3;
                        if (nextRecord != null && nextRecord.a.get() == callback) {
                            ((j_2) snackbarManager.v_3).b = duration;
                        } else {
                            snackbarManager.v_3 = new j_2(duration, callback);
                        }
                        j_2 currentRecord = (j_2) snackbarManager.u;
                        if (currentRecord == null || !snackbarManager.p(currentRecord, 4)) {
                            snackbarManager.u = null;
                            snackbarManager.d0();
                        }
                    }
                }
                // Posted after every hand-over, whichever manager branch was taken.
                EventBus.getDefault().post(new SnackbarShowEvent());
                return;
            }
            return;
        }
        // With no issues, an existing snackbar is dismissed with a(3) and SnackbarDismissEvent is
        // posted. This happens even if that snackbar had been dismissed earlier.
        if (this.snackbar != null) {
            // Dismiss the snackbar.
            this.snackbar.a(3);
            EventBus.getDefault().post(new SnackbarDismissEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBluetoothEvent(BluetoothEvent bluetoothEvent) {
        // A null event only logs and does not re-check the issues.
        if (bluetoothEvent == null) {
            AppLog.logger.log("Bluetooth event is empty.");
            return;
        }
        showTrackingIssuesSnackbar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConectivityEvent(ConnectivityEvent networkEvent) {
        if (networkEvent == null) {
            AppLog.logger.log("Connectivity event is empty.");
            return;
        }
        showTrackingIssuesSnackbar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocationServicesEvent(LocationServicesEvent locationEvent) {
        if (locationEvent == null) {
            AppLog.logger.log("Location services event is empty.");
            return;
        }
        showTrackingIssuesSnackbar();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both dependencies are set here, which is before onStart and onResume, so the resume and
        // event calls to showTrackingIssuesSnackbar see them.
        preferences = getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

        this.trackStore = DatabaseProvider.get(getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.f_tracking_checklist_message, container, false);

        return rootView;
    }

    @Override
    public final void onPause() {
        // Dismissing before super.onPause keeps the indefinite snackbar from staying up while
        // paused. onResume rebuilds it if issues remain.
        if (this.snackbar != null) {
            // Dismiss the snackbar.
            this.snackbar.a(3);
            EventBus.getDefault().post(new SnackbarDismissEvent());
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        showTrackingIssuesSnackbar();
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
