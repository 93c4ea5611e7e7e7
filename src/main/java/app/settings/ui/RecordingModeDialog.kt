/*
 * Shows a bottom-sheet dialog whose Compose content lets the user choose how recording starts and
 * toggle two related switches, saving each change straight to shared preferences. onCreateDialog
 * hosts a ComposeView that runs ModeSettings. ModeSettings reads the stored values once into
 * remembered state, reads three flags that gate the UI, and passes all of them down with
 * write-back callbacks. RecordingOptions lays out the two sections without holding any state of
 * its own, and ModeOptionList draws the four mode rows as radio buttons. Values flow down as plain
 * parameters and changes flow back up through the lambdas, which update the remembered state first
 * so the sheet redraws, then store the new value.
 */
package app.settings.ui

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.MileageRatePrefs
import com.synovia.mycartracks.support.PreferenceStore
import app.notifications.TaggedHolder
import lock.PartialLockConfig

/**
 * Bottom sheet that lets the user pick the recording mode:
 *  - Move
 *  - Bluetooth
 *  - Charger
 *  - Manual
 */
class RecordingModeDialog
    : BottomSheetDialogFragment() {
    // Registered in a property initializer, so registration happens while the fragment is being
    // constructed, before it reaches STARTED, as the Activity Result API requires; the result
    // callback ignores whatever comes back.
    val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is built here directly, so the sheet's content is the ComposeView set below
        // rather than a view returned from onCreateView.
        val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog.setContentView(ComposeView(requireContext()).apply {
            // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT: the view takes
            // the full width, and its height fits the composed options, so the sheet sizes itself
            // to them.
            this.layoutParams = (ViewGroup.LayoutParams(-1, -2))
            // The composition is disposed when the lifecycle owner of the view tree is destroyed,
            // not merely when the view is detached from the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { ModeSettings() }
        })
        return bottomSheetDialog
    }

    /** Drag handle shown at the top of the sheet. */
    @Composable
    fun ModeContent() {
        // Draws a 36 by 4 dp bar with a 2 dp corner radius, which is half its height, so both ends
        // are fully rounded; it is centred, with 16 dp below it.
        Box(
            Modifier.fillMaxWidth().padding(bottom = 16.dp), contentAlignment = Alignment.Center
        ) {
            Box(
                Modifier.width(36.dp).height(4.dp).clip(RoundedCornerShape(2.dp))
                    .background(MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
            )
        }
    }

    @Composable
    fun ModeSettings() {
        // Fetched again on every recomposition; the remembered states below use it only for their
        // first value, while the callbacks write through it.
        val preferences: SharedPreferences = MileageRatePrefs.getPreferences(requireContext())

        // remember keeps the selection across recompositions, so the stored value is read only on
        // first composition; if the dialog is recreated, the value is read again from preferences,
        // which hold whatever the callbacks last wrote.
        val selected: MutableState<String> = remember {
            mutableStateOf(AppUtils.getAutoRecordingAction(preferences))
        }
        // These three flags are not remembered, so they are read again whenever ModeSettings
        // recomposes, which happens after each toggle because the states above are read in this
        // function.
        val hasProPriv: Boolean = AppUtils.getBooleanProperty(preferences)
        val canRemote: Boolean = AppUtils.getRemoteProperty(preferences)
        // When the lock configuration reports enabled, RecordingOptions disables the work-hours
        // info button and switch.
        val hasLock: Boolean =
            (TaggedHolder.getSharedInstance().value as PartialLockConfig).isEnabled()

        val autoCategory: MutableState<Boolean> = remember {
            mutableStateOf(MileageRatePrefs.getDefaultSpendingType(preferences))
        }
        // Starts from the same stored flag that toggling writes, the "wh_extra" key.
        val workHours: MutableState<Boolean> = remember {
            mutableStateOf(
                PreferenceStore.getWorkDayExtra(
                    preferences
                )
            )
        }

        // Arguments are positional and must follow RecordingOptions' parameter order. Each
        // callback sets the state first, which triggers recomposition with the new value, then
        // writes the same value with apply(), which updates the in-memory preferences at once and
        // saves to disk in the background.
        RecordingOptions(
            selected.value, autoCategory.value, workHours.value,
            { input ->
                selected.value = input
                preferences.edit().putString("preference_auto_recording_action", input).apply()
            },
            { checked ->
                autoCategory.value = checked
                preferences.edit().putBoolean("preference_auto_category_enabled", checked).apply()
            },
            { checked ->
                workHours.value = checked
                preferences.edit().putBoolean("wh_extra", checked).apply()
            },
            { },
            { SettingsNavigationAction(this, requireContext(), 0).invoke() },
            { SettingsNavigationAction(this, requireContext(), 1).invoke() },
            hasProPriv, canRemote, hasLock
        )
    }

    // Holds no state: everything it shows comes from parameters, and every user action is reported
    // through a callback, so the caller owns reading and saving.
    @Composable
    fun RecordingOptions(
        selectedType: String, autoCategory: Boolean, workHours: Boolean,
        onSelect: Function1<String, Unit>, onAutoCategory: Function1<Boolean, Unit>,
        onWorkHours: Function1<Boolean, Unit>, onStart: Function0<Unit>, onOne: Function0<Unit>,
        onTwo: Function0<Unit>, hasProPriv: Boolean, canRemote: Boolean, hasLock: Boolean
    ) {
        Column(
            Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
        ) {
            // The drag handle sits outside the scrolling column, so it stays at the top while the
            // options scroll beneath it.
            ModeContent()
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Recording mode section
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                stringResource(R.string.recording_mode),
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                stringResource(R.string.recording_mode_helper),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // onOne is the info action for the recording-mode section; the icon has no
                        // content description.
                        OutlinedIconButton(
                            onClick = onOne,
                            modifier = Modifier.size(32.dp),
                            shape = CircleShape,
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
                        ) {
                            Icon(Icons.Filled.Info, contentDescription = null)
                        }
                    }
                    Spacer(Modifier.height(0.dp))
                    Surface(
                        modifier = Modifier.padding(0.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceContainerLowest
                    ) {
                        // canRemote and hasProPriv affect only this mode list, not the
                        // auto-category section below.
                        ModeOptionList(selectedType, onSelect, hasProPriv, canRemote)
                    }
                }
                // Auto category section
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The extra 16 dp of top padding adds to the 16 dp section spacing,
                            // which widens the gap between the mode list and this title.
                            Text(
                                stringResource(R.string.auto_category_title),
                                modifier = Modifier.padding(top = 16.dp),
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                stringResource(R.string.auto_category_title_helper),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // onTwo is the info action for the auto-category section.
                        OutlinedIconButton(
                            onClick = onTwo,
                            modifier = Modifier.size(32.dp),
                            shape = CircleShape,
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
                        ) {
                            Icon(Icons.Filled.Info, contentDescription = null)
                        }
                    }
                    Spacer(Modifier.height(0.dp))
                    Surface(
                        modifier = Modifier.padding(0.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceContainerLowest
                    ) {
                        Column(Modifier.padding(8.dp)) {
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    stringResource(R.string.auto_category_title),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                // This switch is never disabled; it shows autoCategory and passes
                                // the new checked value to onAutoCategory.
                                Switch(checked = autoCategory, onCheckedChange = onAutoCategory)
                            }
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Both controls in this row are disabled while hasLock is true, so
                                // onStart and onWorkHours cannot fire then.
                                IconButton(onClick = onStart, enabled = !hasLock) {
                                    Icon(Icons.Filled.Info, contentDescription = null)
                                }
                                Switch(
                                    checked = workHours,
                                    onCheckedChange = onWorkHours,
                                    enabled = !hasLock
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Draws one radio row per recording mode; a choice is reported through onSelect, and canRemote
    // locks the whole list.
    @Composable
    fun ModeOptionList(
        selectedType: String, onSelect: Function1<String, Unit>,
        hasProPriv: Boolean, canRemote: Boolean
    ) {
        // The first value of each triple is the string stored under "preference_auto_recording_action" and
        // compared with selectedType; a stored value matching none of them leaves every radio
        // unselected.
        val singleItems: List<Triple<String, Int, Int>> = listOf(
            Triple(
                "move",
                R.string.on_move,
                R.string.on_move_helper,
            ), Triple(
                "bluetooth",
                R.string.on_bluetooth,
                R.string.on_bluetooth_helper
            ), Triple(
                "charger",
                R.string.on_charger,
                R.string.on_charger_helper,
            ), Triple(
                "manual",
                R.string.manual,
                R.string.manual_helper,
            )
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Destructures each triple into the stored value, the label resource and the helper
            // resource.
            for ((recType, labelRes, subtitleRes) in singleItems) {
                // Only the move option gets the " *" suffix, and only when hasProPriv is true; for
                // example, a label that resolves to "X" is shown as "X *".
                val label: String =
                    if (recType == "move" && hasProPriv) "${stringResource(labelRes)} *" else stringResource(
                        labelRes
                    )
                // Both the whole row and its radio button can be clicked; both paths check
                // canRemote, so when it is true neither one changes the selection.
                Row(
                    Modifier.fillMaxWidth()
                        .clickable { if (!canRemote) onSelect(recType) }
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // At most one radio is selected, through an exact, case-sensitive match of
                    // selectedType against the stored value of this row.
                    RadioButton(
                        selected = selectedType == recType,
                        onClick = { if (!canRemote) onSelect(recType) },
                        modifier = Modifier.size(20.dp),
                        enabled = !canRemote
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            label,
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
                        )
                        // The helper text is always shown, whatever the selection or the value of
                        // canRemote.
                        Text(
                            stringResource(subtitleRes),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}
