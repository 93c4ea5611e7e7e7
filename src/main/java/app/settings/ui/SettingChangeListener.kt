/*
 * Handles a value picked in the recording mode dialog by storing it in the given Compose state,
 * saving it to SharedPreferences and then refreshing. Kind 0 treats the value as the auto
 * recording mode string and refreshes the host dialog. Any other kind treats it as the work hours
 * auto category flag.
 */
package app.settings.ui

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.PreferenceStore

internal class SettingChangeListener(
    state: MutableState<Any?>,
    preferences: SharedPreferences,
    host: RecordingModeDialog,
    kind: Int
) : Function1<Any?, Unit> {
    val kind = kind

    val state = state

    val preferences = preferences

    val host = host

    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                // A value that is not a String throws ClassCastException here.
                val selectedMode = o as String
                state.value = selectedMode
                AppUtils.saveAutoRecordingMode(preferences, selectedMode)
                host.refresh()
            }
            else -> {
                val enabled = o as Boolean
                state.value = o
                PreferenceStore.setWorkHoursAutoCategoryEnabled(enabled, preferences)
                // Turning the category on also turns work hours on, while turning it off leaves
                // work hours unchanged.
                if (enabled && !PreferenceStore.isWorkHoursEnabled(preferences)) {
                    PreferenceStore.setWorkHoursEnabled(true, preferences)
                }
                AppUtils.refreshTracking(host.getContext())
            }
        }
    }
}
