/*
 * Shows or hides a fragment's own root view by changing its visibility and records the applied
 * state in cardVisible and initialized. Changes are reported to the parent fragment when the
 * parent implements CarActionListener. initCardVisibility hides the root and clears initialized,
 * so the next setCardVisible call is applied even if it asks for the state already shown.
 * Lifecycle hooks also notify the parent: onPause calls onCarSelected, and onResume calls
 * onCarDeleted and then re-sends the current visibility once a state has been applied.
 */
package app.callbacks;

import android.view.View;

import com.synovia.mycartracks.support.CarActionListener;

import logging.AppLog;
import logging.Logger;

/**
 * Base class for card fragments.
 * Handles imperative visibility toggling via a flag.
 * No FragmentTransaction, no show/hide.
 * Each subclass just calls setCardVisible(true/false) to toggle its own card.
 */

public abstract class CardFragment extends androidx.fragment.app.Fragment {

    /**
     * Last state applied by setCardVisible; it is only meaningful while initialized is true.
     */
    public boolean cardVisible = false;
    /**
     * Stays false until setCardVisible applies a state, and initCardVisibility sets it back to
     * false.
     */
    public boolean initialized = false;

    /** Call this to show/hide this fragment's own card. No-op when state hasn't changed. */
    public void setCardVisible(final boolean visible) {

        final View root = getView();

        Logger log = AppLog.logger;
        log.debug(
                "[%s] setCardVisible(%s) called | getView()=%s | isCardVisible=%s",
                getClass().getSimpleName(),
                visible,
                root == null ? "null" : root.getClass().getSimpleName(),
                cardVisible
        );

        // Without a view (before it is created or after it is destroyed), neither flag changes, so
        // a later call is still treated as a change.
        if (root == null) {
            log.warn(
                    "[%s] setCardVisible aborted: root == null",
                    getClass().getSimpleName()
            );
            return;
        }

        // prevent redundant toggles
        if (cardVisible == visible && initialized) {
            log.debug(
                    "[%s] setCardVisible NO-OP (already %s)",
                    getClass().getSimpleName(),
                    visible ? "VISIBLE" : "GONE"
            );
            return;
        }

        log.debug(
                "[%s] setCardVisible APPLY %s (root was %s)",
                getClass().getSimpleName(),
                visible ? "VISIBLE" : "GONE",
                visibilityName(root.getVisibility())
        );

        // The public flags are updated before the parent is notified, so a parent that reads them
        // inside onCarChanged sees the new state.
        this.cardVisible = visible;
        this.initialized = true;

        // visibility applied here
        root.setVisibility(visible ? View.VISIBLE : View.GONE);

        log.debug(
                "[%s] root visibility AFTER = %s",
                getClass().getSimpleName(),
                visibilityName(root.getVisibility())
        );

        // The parent hears about a change only here, after it was applied; the null-root and no-op
        // paths return before this point.
        if (getParentFragment() instanceof CarActionListener) {

            log.debug(
                    "[%s] notifying parent CardFragmentVisibilityListener",
                    getClass().getSimpleName()
            );

            ((CarActionListener) getParentFragment())
                    .onCarChanged(getClass().getSimpleName(), visible);

        } else {

            log.debug(
                    "[%s] parent is NOT CardFragmentVisibilityListener (%s)",
                    getClass().getSimpleName(),
                    getParentFragment() != null
                            ? getParentFragment().getClass().getSimpleName()
                            : "null"
            );
        }
    }

    /**
     * Passes the call straight to setCardVisible with the same argument.
     */
    public void setCardVisible2(final boolean visible) {
        setCardVisible(visible);
    }

    @Override
    public void onPause() {
        super.onPause();

        Object[] args = {getClass().getSimpleName()};
        AppLog.logger.debug("[%s] onPause()", args);

        // Reports the pause to the parent under this class's simple name, regardless of the card's
        // visibility.
        if (getParentFragment() instanceof CarActionListener) {

            ((CarActionListener) getParentFragment())
                    .onCarSelected(getClass().getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // onCarDeleted is sent on every resume, before the initialized check.
        if (getParentFragment() instanceof CarActionListener) {
            ((CarActionListener) getParentFragment())
                    .onCarDeleted(getClass().getSimpleName());
        }

        // If no state has been applied yet, or initCardVisibility reset the flag, nothing is
        // re-sent, because cardVisible would not reflect the view.
        if (!initialized) {
            Logger log = AppLog.logger;
            Object[] args = {getClass().getSimpleName()};
            log.debug("[%s] reemitVisibility skipped (not initialized)", args);
            return;
        }

        if (getParentFragment() instanceof CarActionListener) {
            ((CarActionListener) getParentFragment())
                    .onCarChanged(getClass().getSimpleName(), cardVisible);
        }

        Object[] argsResumeQ = {getClass().getSimpleName(),cardVisible ? "VISIBLE" : "GONE"};

        AppLog.logger.debug("%s visibility re-emit -> %s",argsResumeQ );
    }

    /* Init / reset */

    /** Call on initial creation if the card should start hidden. */
    public final void initCardVisibility(final View root) {
        Object[] args = {getClass().getSimpleName(), root == null ? "null" : root.getClass().getSimpleName()};
        AppLog.logger.debug("[%s] initCardVisibility(root=%s)", args);
        // A null root leaves both the view and the flags unchanged.
        if (root != null) {
            AppLog.logger.debug(
                    "[%s] initCardVisibility -> setting root GONE (was %s)",
                    getClass().getSimpleName(),
                    visibilityName(root.getVisibility())
            );
            root.setVisibility(View.GONE);
            cardVisible = false;
            // Clearing initialized makes a following setCardVisible(false) apply and notify the
            // parent instead of returning as a no-op.
            initialized = false;
        }
    }

    public final void initCardVisibility2(final View root) {
        initCardVisibility(root);
    }

    /**
     * Turns a View visibility constant into its name for log lines; other values read like
     * "UNKNOWN(5)".
     */
    public static String visibilityName(int v) {
        switch (v) {
            case View.VISIBLE:
                return "VISIBLE";
            case View.INVISIBLE:
                return "INVISIBLE";
            case View.GONE:
                return "GONE";
            default:
                return "UNKNOWN(" + v + ")";
        }
    }

}
