/*
 * Handles clicks on the mileage-rate prompt card shown by the fragment, with the index choosing
 * the button. Index 0 counts a dismissal in the fragment's preferences. Once that count reaches
 * three, it enqueues a one-off MileageRatesWorker job flagged as disabled and clears the stored
 * rate details. Any other index enables mileage rates and opens the rate configuration screen.
 * Both paths log an event through FirebaseManager first and hide the card last.
 */
package app.mileage.ui

import android.content.Intent

import com.synovia.mycartracks.activity.mileage.MileageRatesConfigActivity
import com.synovia.mycartracks.support.FirebaseManager
import com.synovia.mycartracks.support.MileageRatePrefs
import com.synovia.mycartracks.ui.fragment.MileageRateMessageFragmentCompose
import com.synovia.mycartracks.worker.MileageRatesWorker

import logging.AppLog
import logging.Logger

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest

import java.util.Locale

/**
 * Implements a no-argument function type, so an instance can be passed directly wherever a click
 * callback is expected.
 */
class RateCardClickAction(
    val fragment: MileageRateMessageFragmentCompose,
    val index: Int
) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {
                FirebaseManager.getInstance(fragment.requireContext()).logEvent("set_rates_card_dismiss_button_clicked")
                // A missing value reads as 0, so the first dismissal stores 1.
                val dismissCount = fragment.prefs.getInt("preference_mileage_rate_dismiss_count", 0)
                AppLog.logger.debug("dismissCount: $dismissCount")
                // For example, a stored count of 2 becomes 3, which takes the branch below and
                // ends with the counter written back as 0.
                val newCount = dismissCount + 1
                MileageRatePrefs.setMileageRateDismissCount(newCount, fragment.prefs)
                AppLog.logger.debug("dismissCount: $newCount")
                // After the third dismissal mileage rates are switched off and the counter starts over
                if (newCount >= 3) {
                    fragment.requireContext().applicationContext
                        .getSharedPreferences("com.synovia.mycartracks", 0)
                    val map = LinkedHashMap<String, Any>()
                    map["disabled"] = true
                    map["syncType"] = "SYNC_DISABLED".lowercase(Locale.getDefault())
                    // The worker receives two inputs: disabled set to true, and syncType as the
                    // lowercased sync-disabled label.
                    val inputData = Data.Builder().putAll(map).build()
                    val builder = OneTimeWorkRequest.Builder(MileageRatesWorker::class.java)
                    builder.setInputData(inputData)
                    val request = builder.build() as WorkRequest
                    WorkManager.getInstance(fragment.requireContext()).enqueue(request)
                    MileageRatePrefs.setMileageRateDisabled(true, fragment.prefs)
                    MileageRatePrefs.setMileageRateDetails(null, fragment.prefs)
                    MileageRatePrefs.setMileageRateCustomDetails(null, fragment.prefs)
                    MileageRatePrefs.setMileageRateDismissCount(0, fragment.prefs)
                }
                // The card is hidden on every dismissal, whether or not the disabling branch ran.
                fragment.setCardVisible(false)
            }
            else -> {
                FirebaseManager.getInstance(fragment.requireContext()).logEvent("set_rates_card_button_clicked")
                // The enabled flag is written before the configuration activity is started.
                MileageRatePrefs.setMileageRatesEnabled(true, fragment.prefs)
                fragment.startActivity(
                    Intent(fragment.requireContext(), MileageRatesConfigActivity::class.java)
                        .putExtra("mode", "COUNTRY_RATE")
                )
                fragment.setCardVisible(false)
            }
        }
    }
}
