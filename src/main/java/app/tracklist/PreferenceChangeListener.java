/*
 * Listens for shared-preference changes on behalf of the tracks fragment. It watches the
 * preference name given at construction plus three fixed names. The watched key holds the
 * recording track id, and the fixed names update cached flags or chip and menu state before
 * posting a list refresh.
 */
package app.tracklist;

import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;

// Refreshes the tracks list when one of the preferences it depends on changes.
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final TracksFragment fragment;
    /**
     * Name of the long preference that is checked first; it takes precedence over the fixed names
     * if it equals one of them.
     */
    public final String key;

    public PreferenceChangeListener(TracksFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (this.key.equals(key)) {
            // -1 stands for no value. An unchanged value does nothing; a change from 12 to 15
            // notifies the adapter for both 12 and 15, so both rows are rebound.
            long currentRecording = sharedPreferences.getLong(this.key, -1L);
            long previousRecording = fragment.lastRecordingTrackId;
            if (previousRecording != currentRecording) {
                fragment.lastRecordingTrackId = currentRecording;
                TrackListAdapter adapter = fragment.tracksAdapter;
                if (adapter != null) {
                    adapter.notifyItemChangedById(previousRecording);
                    adapter.notifyItemChangedById(currentRecording);
                }
            }
        } else if ("preference_manual_category_review".equals(key)) {
            View root = fragment.getView();
            if (root != null) {
                Chip chipNeedsReview = root.findViewById(R.id.f_tracks_filter_needs_review);
                fragment.updateNeedsReviewChipVisibility(chipNeedsReview);
            }
            fragment.postListRefresh();
            fragment.updateMarkAllReviewedItem();
            // invalidateOptionsMenu runs only while the fragment is attached, so the menu is
            // rebuilt with the new review setting.
            if (fragment.isAdded() && fragment.getActivity() != null) {
                fragment.getActivity().invalidateOptionsMenu();
            }
        } else if ("preference_track_map_in_list".equals(key)) {
            fragment.lastTrackMapInList = PreferenceStore.isTrackMapInListEnabled(sharedPreferences);
            fragment.postListRefresh();
        } else if ("preference_track_path_car_color".equals(key)) {
            fragment.lastTrackPathCarColor = PreferenceStore.isTrackPathCarColor(sharedPreferences);
            fragment.postListRefresh();
        }
    }
}
