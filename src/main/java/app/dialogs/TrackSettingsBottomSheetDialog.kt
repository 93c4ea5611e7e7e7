package app.dialogs

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.materialswitch.MaterialSwitch
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.PreferenceStore

/**
 * The tracks page's settings sheet (its settings chip): a switch for the map preview in the track
 * rows, one for automatic trip categories and one for using the work hours when categorizing. Each
 * switch writes its preference at once; the tracks page follows the preferences it listens to.
 */
class TrackSettingsBottomSheetDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val preferences = PreferenceStore.getPreferences(context)
        val padding = (16 * resources.displayMetrics.density).toInt()
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(padding, padding, padding, padding)
        column.addView(row(preferences, R.string.track_settings_map_preview_title,
            R.string.track_settings_map_preview_summary, "preference_track_map_in_list",
            PreferenceStore.isTrackMapInListEnabled(preferences)))
        column.addView(row(preferences, R.string.auto_category_trips_title,
            R.string.auto_category_trips_summary, "preference_auto_category_enabled",
            PreferenceStore.isAutoCategoryEnabled(preferences)))
        column.addView(row(preferences, R.string.use_work_hours_title,
            R.string.use_work_hours_summary_short, "preference_work_hours_auto_category",
            PreferenceStore.isWorkHoursAutoCategoryEnabled(preferences)))
        return column
    }

    private fun row(preferences: SharedPreferences, title: Int, summary: Int, key: String, checked: Boolean): View {
        val switch = MaterialSwitch(requireContext())
        switch.text = getString(title) + "\n" + getString(summary)
        switch.isChecked = checked
        switch.setOnCheckedChangeListener { _, isChecked ->
            preferences.edit().putBoolean(key, isChecked).apply()
        }
        return switch
    }
}
