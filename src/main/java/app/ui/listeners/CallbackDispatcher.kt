/*
 * Adapts one delegate object to three callback interfaces: toolbar menu clicks, LiveData
 * observation and activity results. The constructor pairs the delegate with an integer `kind`, and
 * the menu and result callbacks branch on `kind` first, then cast the delegate to the screen that
 * value expects. The observer callback ignores `kind` and always treats the delegate as the
 * account removal screen. No state is kept between calls; each callback reads the delegate's
 * current fields and acts on them at once.
 */
package app.ui.listeners

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.addtrack.LoadTrackTask
import app.lambdas.StringFormatter
import app.settings.ui.RecordingModeDialog
import logging.AppLog
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.CategorySettingsActivity
import com.synovia.mycartracks.activity.DisplaySettingsActivity
import com.synovia.mycartracks.activity.FeedbackActivity
import com.synovia.mycartracks.activity.JobDetailActivity
import com.synovia.mycartracks.activity.JobLogsActivity
import com.synovia.mycartracks.activity.RecordingSettingsActivity2
import com.synovia.mycartracks.activity.RemoveAccountActivity
import com.synovia.mycartracks.activity.TrackDetailActivity
import com.synovia.mycartracks.activity.TrackStatsActivity
import com.synovia.mycartracks.activity.WebViewActivity
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.ui.activity.AddTrackActivity
import androidx.work.WorkInfo

// Bucket of one-method callback adapters. For the callbacks that serve
// several callers, the `kind` integer picks the behaviour.
// The BottomSheetDragHandleView accessibility command, the Firebase Sessions event transformer, the
// datatransport CCT request, the no-backup SQLite helper factory and the Remote Config continuation were
// dropped as copies of library internals that the library itself runs; so was the activity-result role of
// the settings dialog (SettingsDialogFragment), a class that exists nowhere and that nothing creates.
class CallbackDispatcher(
    @JvmField val delegate: Any,
    @JvmField val kind: Int
) : Toolbar.OnMenuItemClickListener,
    Observer<Any>,
    androidx.activity.result.ActivityResultCallback<Any?> {

    /** Handles an activity result for the screen selected by [kind]. */
    override fun onActivityResult(result: Any?) {
        // Only kinds 5 and 8 react to a result; any other kind lets the result pass without
        // effect.
        when (kind) {
            5 -> {
                val handler = delegate as AddTrackActivity
                val activityResult = result as ActivityResult
                val data = activityResult.data
                if (data != null) {
                    // Missing extras give the default -1. Together with the check below, only
                    // positive ids start a load: -1 and 0 are both ignored.
                    val trackId = data.getLongExtra("resultCarId", -1L)
                    if (trackId > 0L) {
                        // Loading runs on the activity's executor, not on the calling thread.
                        handler.executor.execute(LoadTrackTask(handler, trackId, 0))
                    }
                }
            }
            8 -> {
                val page = delegate as RecordingModeDialog
                val callback = result as ActivityResult
                // Any code other than RESULT_OK, including a cancelled result, opens nothing.
                if (callback.resultCode == Activity.RESULT_OK) {
                    page.startActivity(Intent(page.requireContext(), RecordingSettingsActivity2::class.java))
                }
            }
        }
    }

    /** Reacts to the state of the account removal work. */
    override fun onChanged(value: Any) {
        val activity = delegate as RemoveAccountActivity
        val workInfo = value as WorkInfo
        val logger = AppLog.logger
        logger.debug("observer()")
        // The state is logged on every change, before any branching.
        val state = workInfo.state
        logger.debug("state: $state")
        if (state == WorkInfo.State.SUCCEEDED) {
            AppUtils.showMessage(activity, activity.getString(R.string.send_account_remove_success))
            // `finish()` only schedules the close, so hiding the status indicator on the next line
            // still runs on the same instance.
            activity.finish()
            activity.setStatusVisible(false)
            return
        }
        // Non-terminal states such as enqueued, running or blocked return here silently. Only
        // FAILED and CANCELLED fall through to the error message.
        if (state != WorkInfo.State.FAILED && state != WorkInfo.State.CANCELLED) {
            return
        }
        AppUtils.showMessage(activity, activity.getString(R.string.send_account_remove_error))
        activity.setStatusVisible(false)
    }

    /** Returns true when the menu item click is handled here. */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // The `kind` value chooses the screen: 0 for job detail, 2 for track detail, 3 for track
        // stats, and any other value for the web view.
        return when (kind) {
            0 -> {
                val activity = delegate as JobDetailActivity
                when (item.itemId) {
                    R.id.menu_job_logs -> {
                        val intent = Intent(activity, JobLogsActivity::class.java)
                        // The logs screen receives the job id and the same editable flag, so it
                        // can match the detail screen's edit mode.
                        intent.putExtra("jobId", activity.jobId)
                        intent.putExtra("editable", activity.editable)
                        activity.startActivity(intent)
                        true
                    }
                    R.id.menu_save -> {
                        // Save is consumed (returns true) even when the job is read-only or fails
                        // validation. In that case nothing is saved and the screen stays open.
                        if (activity.editable && activity.validate()) {
                            activity.saveJob()
                            activity.finish()
                        }
                        true
                    }
                    else -> false
                }
            }
            2 -> {
                val activity = delegate as TrackDetailActivity
                when (item.itemId) {
                    R.id.menu_save -> {
                        // `isEmpty` catches null or zero-length text only, so a name of just
                        // spaces passes and is saved.
                        if (TextUtils.isEmpty(activity.nameEdit.getText())) {
                            activity.nameInputLayout.setErrorEnabled(true)
                            activity.nameInputLayout.setError(activity.getString(R.string.name_required))
                        } else {
                            // The error is cleared before saving, so a message from an earlier
                            // failed attempt does not linger.
                            activity.nameInputLayout.setError(null)
                            activity.nameInputLayout.setErrorEnabled(false)
                            activity.saveTrack()
                            activity.finish()
                        }
                        true
                    }
                    else -> false
                }
            }
            3 -> {
                val activity = delegate as TrackStatsActivity
                val label = StringFormatter.prefixed(item.itemId, "itemId: ")
                AppLog.logger.debug(label)
                when (item.itemId) {
                    R.id.menu_delete -> {
                        // Each action item maps to a fixed code given to the activity. For
                        // example, delete passes 101 and edit passes 100. The activity decides
                        // what each code does.
                        activity.dispatchResultCode(101)
                        true
                    }
                    R.id.menu_edit -> {
                        activity.dispatchResultCode(100)
                        true
                    }
                    R.id.menu_feedback -> {
                        val intent = Intent(activity, FeedbackActivity::class.java)
                        // The feedback screen gets form type 2 and the current track's id, which
                        // ties the report to that track.
                        intent.putExtra("feedback_form_type_extra", 2)
                        intent.putExtra("track_id_extra", activity.track.id)
                        activity.startActivity(intent)
                        true
                    }
                    R.id.menu_repair_track -> {
                        activity.dispatchResultCode(212)
                        true
                    }
                    R.id.menu_synchronize -> {
                        activity.dispatchResultCode(211)
                        true
                    }
                    else -> false
                }
            }
            else -> {
                val activity = delegate as WebViewActivity
                when (item.itemId) {
                    R.id.menu_custom -> {
                        val title = activity.intent.getStringExtra("extra_custom_menu_name")
                        val url = activity.intent.getStringExtra("extra_custom_menu_url")
                        // The custom page opens only when its URL has text other than whitespace.
                        // The title may be null and is passed on as it is.
                        if (url != null && !url.trim().isEmpty()) {
                            val intent = Intent(activity, WebViewActivity::class.java)
                            intent.putExtra("extra_title", title)
                            intent.putExtra("extra_url", url)
                            activity.startActivity(intent)
                        }
                        true
                    }
                    R.id.menu_open_browser -> {
                        val url = activity.currentUrl
                        // With no current URL, the click is still consumed, but nothing is
                        // launched.
                        if (url == null || url.isEmpty()) return true

                        val uri = Uri.parse(activity.currentUrl)
                        val intent = Intent("android.intent.action.VIEW", uri)
                        intent.addCategory("android.intent.category.BROWSABLE")

                        // Try the known browsers first, then fall back to a chooser.
                        var i = 0
                        // Indices 0 through 6 of the browser list are tried in order. For example,
                        // if the first two packages are not installed, each throws
                        // ActivityNotFoundException, the index advances, and the third package
                        // opens the page.
                        while (i < 7) {
                            val browserPkg = AppUtils.browserPackages[i]
                            try {
                                // Setting a package limits the intent to that one app, which is
                                // why an absent browser throws instead of falling through to
                                // another handler.
                                intent.setPackage(browserPkg)
                                activity.startActivity(intent)
                                return true
                            } catch (e: ActivityNotFoundException) {
                                i++
                            }
                        }
                        // The chooser wraps a fresh VIEW intent with no package set, so any
                        // installed handler can be offered. It is reached only after all seven
                        // package attempts fail.
                        val chooser = Intent.createChooser(
                            Intent("android.intent.action.VIEW", uri),
                            activity.getString(R.string.open_with)
                        )
                        chooser.addCategory("android.intent.category.BROWSABLE")
                        activity.startActivity(chooser)
                        true
                    }
                    else -> false
                }
            }
        }
    }
}
