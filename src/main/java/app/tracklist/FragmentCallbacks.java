/*
 * Bundles three listener roles for the tracks fragment behind one integer kind: lifecycle
 * observer, fragment result listener and toolbar menu handler. Menu items that delete or
 * mass-change data first show a confirmation dialog under a request key. onFragmentResult acts on
 * a result only when its "confirmed" flag is true, then queues the work on the fragment's executor
 * as an ActionRunnable or on the sync manager's executor. Observer kinds update the list, loading
 * overlay, filter chips and progress state from the observed values.
 */
package app.tracklist;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;

import com.google.android.material.chip.Chip;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.ExportTask;

import app.database.DatabaseProvider;
import app.sync.SyncManager;
import app.sync.ServerSyncTask;
import androidx.work.WorkInfo;
import androidx.work.WorkInfo.State;
import app.settings.ui.MessageDialogFragment;

import java.util.ArrayList;
import java.util.List;

public final class FragmentCallbacks implements Observer, FragmentResultListener, Toolbar.OnMenuItemClickListener {
    /**
     * Chooses the behaviour in each callback, and the same value means different things per
     * interface. For example, 0 is the track-list observer but falls to the export default in
     * onFragmentResult.
     */
    public final int kind;
    public final TracksFragment fragment;

    public FragmentCallbacks(TracksFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        switch (this.kind) {
            case 4:
                // A missing flag reads as false, so a dismissed or cancelled dialog runs nothing.
                if (!result.getBoolean("confirmed", false)) {
                    break;
                }
                SyncManager syncManager = SyncManager.getInstance(fragment.requireContext());
                // This sync task runs on SyncManager's static executor, not on the fragment's
                // executor.
                SyncManager.executor.execute(new ServerSyncTask(syncManager, false, 2));
                break;
            case 5:
                if (!result.getBoolean("confirmed", false)) {
                    break;
                }
                // ActionRunnable code 0 deletes all tracks and resets the selection and server
                // sync markers away from the UI thread.
                fragment.executor.execute(new ActionRunnable(fragment, 0));
                break;
            case 6:
                if (!result.getBoolean("confirmed", false)) {
                    break;
                }
                // ActionRunnable code 1 marks all live, unreviewed tracks as reviewed away from
                // the UI thread.
                fragment.executor.execute(new ActionRunnable(fragment, 1));
                break;
            default:
                // The default kind treats result_text as an export type. When it is null, the
                // selection is cleared without exporting anything.
                String type = result.getString("result_text", null);
                if (type != null) {
                    TrackListAdapter adapter = fragment.tracksAdapter;
                    // Copying the selected ids into a new list gives the export task its own
                    // snapshot, separate from the clearSelection call that follows. With an empty
                    // selection nothing is exported, but the selection is still cleared.
                    ArrayList<Long> ids = new ArrayList<>(adapter.selectedIds);
                    if (!ids.isEmpty()) {
                        fragment.executor.execute(new ExportTask(fragment, ids, type, 1));
                    }
                    fragment.clearSelection();
                } else {
                    fragment.clearSelection();
                }
                break;
        }
    }

    @Override
    public void onChanged(Object obj) {
        int which = this.kind;
        boolean noTracks = true;
        TracksFragment f = fragment;
        switch (which) {
            case 0: {
                List tracks = (List) obj;
                // Code 6 makes ActionRunnable scroll to the notified track once the new list is
                // committed.
                f.tracksAdapter.submitList(tracks, new ActionRunnable(f, 6));

                // A null list counts as empty. For example, 0 items shows the empty-tracks text
                // and 3 items shows the normal description.
                int count = tracks != null ? tracks.size() : 0;
                if (count != 0) {
                    noTracks = false;
                }
                if (f.titleParent != null) {
                    // 0 is View.VISIBLE, so the header is shown on every emission.
                    f.titleParent.setVisibility(0);
                }
                if (f.titleDesc != null) {
                    f.titleDesc.setVisibility(0);
                    f.titleDesc.setText(noTracks ? R.string.empty_tracks : R.string.tracks_desc);
                }
            } break;
            case 1: {
                Boolean loading = (Boolean) obj;
                // While loadingVisible is set, loading updates are ignored entirely.
                if (f.loadingVisible) {
                    break;
                }
                boolean isLoading = Boolean.TRUE.equals(loading);
                if (isLoading && f.progressText != null) {
                    f.progressText.setText("");
                    // 8 is View.GONE. Stale progress text is cleared as loading starts, and the
                    // overlay follows the flag, with null meaning not loading.
                    f.progressText.setVisibility(8);
                }
                f.loadingOverlay.setVisibility(isLoading ? 0 : 8);
            } break;
            case 2: {
                Boolean value = (Boolean) obj;
                // Only a true value resets the chips; false or null leaves them unchanged.
                if (value != null && value) {
                    View root = f.getView();
                    if (root != null) {
                        int[] filterIds = new int[]{
                                R.id.f_tracks_filter_today,
                                R.id.f_tracks_filter_yesterday,
                                R.id.f_tracks_filter_this_month,
                                R.id.f_tracks_filter_previous_month,
                                R.id.f_tracks_filter_this_year,
                                R.id.f_tracks_filter_personal,
                                R.id.f_tracks_filter_business,
                                R.id.f_tracks_filter_selected_vehicle,
                                R.id.f_tracks_filter_needs_review
                        };
                        // Ids not found in the current view are skipped.
                        for (int id : filterIds) {
                            Chip chip = root.findViewById(id);
                            if (chip != null) {
                                chip.setChecked(false);
                            }
                        }
                    }
                }
            } break;
            default: {
                // Kinds other than 0 to 2 treat the value as a list of WorkInfo records; a null
                // list changes nothing.
                List<WorkInfo> list = (List<WorkInfo>) obj;
                if (list != null) {
                    boolean isProgressRunning = false;
                    for (WorkInfo stats : list) {
                        State info = stats.getState();
                        // Any running, enqueued or blocked work counts as in progress. For
                        // example, one SUCCEEDED and one ENQUEUED item still shows loading, while
                        // an empty list shows none.
                        if (info == State.RUNNING || info == State.ENQUEUED || info == State.BLOCKED) {
                            isProgressRunning = true;
                            break;
                        }
                    }
                    f.setLoadingState(isProgressRunning);
                    if (!isProgressRunning) {
                        // The counters are zeroed only once no work remains, so progress starts
                        // again from 0 on the next run.
                        f.progressDone = 0L;
                        f.progressTotal = 0L;
                    }
                }
            } break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        TracksFragment f = fragment;
        switch (id) {
            case R.id.menu_delete_all:
                // An existing dialog under this tag blocks a second one. The break still reaches
                // the final return true, so the click counts as handled.
                if (f.getParentFragmentManager().findFragmentByTag("AlertDialogFragment") != null) {
                    break;
                }
                MessageDialogFragment.newInstance(
                        f.getString(R.string.delete_all_tracks),
                        f.getString(R.string.all_data_will_be_permanently_deleted),
                        f.getString(R.string.continue_label),
                        f.getString(R.string.cancel),
                        "request_delete_all_confirm")
                        .E(f.getParentFragmentManager(), "AlertDialogFragment");
                // The dialog's answer arrives later as a fragment result under the given request
                // key, not here.
                return true;
            case R.id.menu_synchronize_all:
                // Syncing all tracks starts directly, with no confirmation dialog.
                SyncManager.getInstance(f.requireContext()).syncAllTracks(true);
                return true;
            case R.id.menu_sync_server_tracks:
                if (f.getParentFragmentManager().findFragmentByTag("AlertDialogFragment") != null) {
                    break;
                }
                MessageDialogFragment.newInstance(
                        f.getString(R.string.sync_server_tracks_warning_title),
                        f.getString(R.string.sync_server_tracks_warning_message),
                        f.getString(R.string.continue_label),
                        f.getString(R.string.cancel),
                        "request_sync_server_tracks_confirm").E(f.getParentFragmentManager(), "AlertDialogFragment");
                return true;
            case R.id.menu_manage_reports:
                AppUtils.manageReports(f.requireContext(), f.preferences, DatabaseProvider.getProviderUtils(f.requireContext()));
                return true;
            case R.id.menu_setup_periodic_report:
                AppUtils.showReportSettings(f.requireContext(), f.preferences,
                        DatabaseProvider.getInstance(f.requireContext()));
                return true;
            case R.id.menu_mark_all_reviewed:
                if (f.getParentFragmentManager().findFragmentByTag("AlertDialogFragment") != null) {
                    break;
                }
                MessageDialogFragment.newInstance(
                        f.getString(R.string.mark_all_reviewed_title),
                        f.getString(R.string.mark_all_reviewed_message),
                        f.getString(R.string.continue_label),
                        f.getString(R.string.cancel),
                        "request_mark_all_reviewed_confirm").E(f.getParentFragmentManager(), "AlertDialogFragment");
                return true;
            default:
                // Only unrecognised items report false, which leaves them to other handlers.
                return false;
        }
        return true;
    }
}
