/*
 * Turns Add Track screen events into state changes on the activity. Each instance is bound to one
 * case index and casts the incoming value to that event's type, so a value of the wrong type
 * throws ClassCastException. Text, address-text and suggestion events replace activity.state with
 * a modified copy, while the date event passes a StateUpdater to updateState. Address edits hand
 * the raw text to scheduleGeocode, and suggestion picks call clearPending for the same side before
 * filling in the label, coordinates and just-picked flag.
 */
package app.addtrack

import com.google.android.gms.maps.model.LatLng
import com.synovia.mycartracks.ui.activity.AddTrackActivity
import java.util.Calendar
import java.util.TimeZone
import app.routing.AddressSuggestion

/** Event handlers for the Add Track screen; [caseIndex] selects the handler. */
class AddTrackStateActions(
    private val activity: AddTrackActivity,
    private val caseIndex: Int,
) : (Any?) -> Unit {

    /**
     * Any caseIndex other than 0 to 4 falls through to the end-suggestion branch.
     */
    override fun invoke(value: Any?) {
        when (caseIndex) {
            0 -> { // onNameChanged
                val v = value as String
                AddTrackActivity.DEFAULT_FLAG
                val current = activity.state
                activity.state = current.copy(name = v)
            }
            1 -> { // onDateSelected
                val pickedMillis = value as Long
                AddTrackActivity.DEFAULT_FLAG
                // The calendar starts from the current start time so its hour and minute are kept.
                // Only year, month and day are taken from the picked value, a day at UTC midnight.
                val current = Calendar.getInstance().apply { timeInMillis = activity.state.startTimeMillis }
                // The picked value is read in UTC so the day is not shifted. For example, a UTC
                // midnight read in a UTC-5 zone would show 19:00 on the previous day.
                val picked = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = pickedMillis }
                current[Calendar.YEAR] = picked[Calendar.YEAR]
                current[Calendar.MONTH] = picked[Calendar.MONTH]
                current[Calendar.DAY_OF_MONTH] = picked[Calendar.DAY_OF_MONTH]
                val isClone = activity.hasCloneTrack()
                // The first StateUpdater argument, 1, and the clone flag are passed through
                // unchanged.
                activity.updateState(StateUpdater(1, current, isClone))
            }
            2 -> { // onStartTextChanged
                val text = value as String
                AddTrackActivity.DEFAULT_FLAG
                val current = activity.state
                // Editing the text drops any previously picked point and the just-picked flag.
                // With "ab" the suggestions are emptied at once; with "abc" the current list is
                // kept.
                activity.state = current.copy(
                    startText = text,
                    startPicked = null,
                    startSuggestions = if (text.length < 3) emptyList() else current.startSuggestions,
                    startJustPicked = false,
                )
                // This runs after the state update. true selects the start side, false the end
                // side, and the text is passed even when it is shorter than 3 characters.
                AddTrackActivity.scheduleGeocode(activity, true, text)
            }
            3 -> { // onEndTextChanged
                val text = value as String
                AddTrackActivity.DEFAULT_FLAG
                val current = activity.state
                activity.state = current.copy(
                    endText = text,
                    endPicked = null,
                    endSuggestions = if (text.length < 3) emptyList() else current.endSuggestions,
                    endJustPicked = false,
                )
                AddTrackActivity.scheduleGeocode(activity, false, text)
            }
            4 -> { // onStartSuggestionPicked
                val sug = value as AddressSuggestion
                // Pending work for this side is cleared before the state is rewritten, using the
                // same side flag as scheduleGeocode.
                AddTrackActivity.clearPending(activity, true)
                val current = activity.state
                activity.state = current.copy(
                    startText = sug.label,
                    startPicked = LatLng(sug.lat, sug.lon),
                    startSuggestions = emptyList(),
                    startJustPicked = true,
                )
            }
            else -> { // onEndSuggestionPicked
                val sug = value as AddressSuggestion
                AddTrackActivity.clearPending(activity, false)
                val current = activity.state
                // This mirrors the start branch: the label becomes the text, the point is built
                // from sug.lat and sug.lon, and the suggestions are emptied.
                activity.state = current.copy(
                    endText = sug.label,
                    endPicked = LatLng(sug.lat, sug.lon),
                    endSuggestions = emptyList(),
                    endJustPicked = true,
                )
            }
        }
    }
}
