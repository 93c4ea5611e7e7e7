/*
 * Runs one tracks-fragment task chosen by an integer code; codes 0 and 1 are queued on the
 * fragment's background executor by FragmentCallbacks. Those two do database work, then hand
 * follow-up work to the activity's UI thread, but only while the fragment is still added. Code 0
 * queues this class again with code 2 to reload the list. Codes 2 to 5 refresh view-model or
 * adapter state, and every other code scrolls to the notified track.
 */
package app.tracklist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.support.PreferenceStore;

import provider.TrackProviderContract;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final TracksFragment fragment;

    public ActionRunnable(TracksFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                TracksFragment f = fragment;
                f.tracksRepository.deleteAll();
                SharedPreferences.Editor e = f.preferences.edit();
                // -1 is stored as the no-selection value, so the selection does not refer to a
                // track that was just removed.
                e.putLong(f.getString(R.string.selected_track_key), -1L);
                e.apply();
                PreferenceStore.resetServerTracksEpochTimestamp(f.preferences);
                PreferenceStore.resetServerTracksHistoryEpochTimestamp(f.preferences);
                PreferenceStore.resetServerTracksHistoryEndTimestamp(f.preferences);
                PreferenceStore.resetServerTracksHistoryCountRemaining(f.preferences);
                // The isAdded check keeps requireActivity from throwing once the fragment is
                // detached; in that case the reload is skipped.
                if (f.isAdded()) {
                    f.requireActivity().runOnUiThread(new ActionRunnable(f, 2));
                    break;
                }
            } break;
            case 1: {
                TracksFragment f2 = fragment;
                ContentValues values = new ContentValues();
                values.put("reviewed", Integer.valueOf(1));
                // NULL and 0 both count as not deleted and not reviewed, so only live, unreviewed
                // rows change. The returned row count, 0 when nothing matches, is passed to the
                // runnable posted to the UI thread.
                int totalUpdated = ((ContentResolver) f2.tracksRepository.contentResolver)
                        .update(TrackProviderContract.CONTENT_URI, values,
                        "(deleted IS NULL OR deleted = 0) AND (reviewed IS NULL OR reviewed = 0)", null);
                if (f2.isAdded()) {
                    f2.requireActivity().runOnUiThread(
                            new com.google.android.material.button.a_2(totalUpdated, 1, f2));
                    break;
                }
            } break;
            case 2:
                if (fragment.tracksViewModel != null) {
                    fragment.tracksViewModel.reloadAll();
                    break;
                }
                break;
            case 3:
                TracksFragment f3 = fragment;
                if (f3.isAdded() && f3.tracksViewModel != null) {
                    f3.tracksViewModel.rebuildMonthIndex();
                    break;
                }
                break;
            case 4: {
                TracksFragment f4 = fragment;
                if (f4.isAdded()) {
                    MainActivity3 activity = (MainActivity3) f4.requireActivity();
                    // The activity's context selection is cleared only while its context toolbar
                    // is showing, and before the fragment's own selection is cleared.
                    if (activity != null && activity.contextToolbarHelper.isToolbarVisible()) {
                        activity.clearContextSelection();
                    }
                    f4.clearSelection();
                    if (f4.tracksViewModel != null) {
                        f4.tracksViewModel.rebuildMonthIndex();
                    }
                }
            } break;
            case 5: {
                TracksFragment f5 = fragment;
                if (f5.isAdded() && f5.tracksAdapter != null) {
                    // Drop every recycled view so the list is rebuilt from scratch.
                    f5.recyclerView.getRecycledViewPool().clear();

                    // Skipped when the adapter does not exist yet; otherwise every row is rebound.
                    f5.tracksAdapter.notifyDataSetChanged();
                }
            } break;
            default:
                // Code 6 lands here. FragmentCallbacks passes it to submitList as the commit
                // callback, so the scroll runs after the new list has been applied.
                fragment.scrollToNotifiedTrack();
                break;
        }
    }
}
