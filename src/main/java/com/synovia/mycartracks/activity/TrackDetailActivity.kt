/*
 * Edits one stored track. onCreate reads the track id from the launching intent, loads the record,
 * and fills the name, address and description fields, along with the car and category held in
 * carId and categoryId. A car picked in another screen comes back through onActivityResult and
 * replaces carId. The save button calls saveTrack, which writes every field back through the
 * content resolver, resets the sync column when a value differs from the stored record, and may
 * then request a sync. The cancel button only finishes with RESULT_CANCELED.
 */
package com.synovia.mycartracks.activity

import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import category.CategoryStyles
import com.google.android.apps.mytracks.content.Track
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.AppUtils
import provider.TrackProviderContract
import app.ui.listeners.ActionRunnable
import listeners.MenuItemClickListener
import app.ui.listeners.TrackDetailClickListener
import logging.AppLog
import app.mycartracks.provider.MyTracksProviderUtilsImpl as TrackStore
import app.sync.SyncManager

/**
 * Implements View.OnClickListener so that onClick can handle the cancel and save buttons by their
 * ids.
 */
class TrackDetailActivity : FragmentActivity(), View.OnClickListener {
    /**
     * Set in onCreate from the "trackid" extra. saveTrack uses it both to reload the stored track
     * and as the row filter of the update.
     */
    @JvmField
    var trackId: Long? = null
    lateinit var nameEdit: EditText
    lateinit var nameInputLayout: TextInputLayout
    lateinit var startAddressEdit: EditText
    lateinit var endAddressEdit: EditText
    lateinit var descriptionEdit: EditText
    lateinit var carButton: MaterialButton
    lateinit var selectedCategoryButton: MaterialButton
    @JvmField
    var toolbar: Toolbar? = null
    lateinit var preferences: SharedPreferences
    lateinit var trackRepository: TrackStore
    /**
     * Starts from the loaded track and is overwritten by a positive id returned from the car
     * picker. saveTrack writes whatever value it holds.
     */
    @JvmField
    var carId: Long = 0L
    /**
     * Taken from the loaded track in onCreate. It is used both to style the category button and as
     * the trackCategory column in saveTrack.
     */
    @JvmField
    var categoryId: Int = 0

    /**
     * Builds the column values from the current field text and state, then compares them with a
     * fresh read of the stored track, so sync is reset only when something differs. Example:
     * changing only the description makes the fourth comparison true, so sync is written as 0
     * along with the other columns.
     */
    fun saveTrack() {
        val track_uri = ContentValues()
        track_uri.put("name", nameEdit.text.toString())
        track_uri.put("addressFrom", startAddressEdit.text.toString())
        track_uri.put("addressTo", endAddressEdit.text.toString())
        track_uri.put("description", descriptionEdit.text.toString())
        track_uri.put("trackCategory", categoryId)
        track_uri.put("carId", carId)
        // Re-reads the stored record rather than reusing the one loaded in onCreate. If it is
        // missing, no comparison runs and the sync column is left out of the update.
        val obj: Track? = TrackStore(contentResolver, 22).getTrackById(trackId!!)
        if (obj != null) {
            val logger = AppLog.logger
            logger.log("track: $obj")
            logger.log("track.getCategory(): " + obj.category)
            // The numbered debug lines log each of the six comparisons used in the change test
            // below, in the same order.
            logger.log("1 : " + !obj.name.equals(nameEdit.text.toString()))
            logger.log("2 : " + !TextUtils.equals(obj.addressFrom, startAddressEdit.text.toString()))
            logger.log("3 : " + !TextUtils.equals(obj.addressTo, endAddressEdit.text.toString()))
            logger.log("4 : " + !obj.description.equals(descriptionEdit.text.toString()))
            logger.log("5 : " + (obj.trackCategory != categoryId))
            logger.log("6 : " + (obj.carId != carId))
        }
        // mark the track as not synced when anything changed
        if (obj != null && (!obj.name.equals(nameEdit.text.toString()) || !TextUtils.equals(
                obj.addressFrom,
                startAddressEdit.text.toString()
            ) || !TextUtils.equals(obj.addressTo, endAddressEdit.text.toString()) || !obj.description.equals(descriptionEdit.text.toString()) || obj.trackCategory != categoryId || obj.carId != carId)
        ) {
            track_uri.put("sync", DEFAULT_VALUE)
        }
        // Updates only the row whose _id equals trackId. All six columns are written even when
        // nothing changed.
        contentResolver.update(
            TrackProviderContract.CONTENT_URI,
            track_uri,
            "_id = " + trackId,
            null
        )
        // Runs after the update, and only when sync is enabled in the shared preferences.
        if (AppUtils.isSyncEnabled(
                preferences
            )
        ) {
            SyncManager.getInstance(this@TrackDetailActivity).syncTrack(
                trackId!!, true, false
            )
        }
    }

    override fun setTitle(title: CharSequence?) {
        val toolbar = toolbar
        if (toolbar != null) {
            toolbar.title = title
        }
    }

    override fun setTitle(titleId: Int) {
        val toolbar = toolbar
        if (toolbar != null) {
            toolbar.setTitle(titleId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView for the layout to pick it
        // up.
        setTheme(R.style.MainTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_track_detail2)
        val toolbar = findViewById<Toolbar>(R.id.a_track_detail_toolbar)!!
        this.toolbar = toolbar
        val currenttitle = getString(R.string.edit_track)
        if (currenttitle != null) {
            toolbar.setTitle(currenttitle)
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        toolbar.setNavigationOnClickListener(TrackDetailClickListener(this, 2))
        // Clearing first keeps the inflated menu from adding its items to any that are already
        // present.
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.track_detail_menu)
        toolbar.setOnMenuItemClickListener(MenuItemClickListener(this, 2))

        // saveTrack later reads these preferences to decide whether to request a sync.
        preferences = getSharedPreferences("com.synovia.mycartracks", 0)
        trackRepository = TrackStore(contentResolver, 22)
        val id = intent.getLongExtra("trackid", -1L)
        trackId = id
        // A missing extra yields -1, so the activity closes before any view lookup, while trackId
        // still holds -1.
        if (id < 0L) {
            AppLog.logger.log("MyTracksDetails intent was launched w/o track id.")
            finish()
            return
        }

        nameEdit = findViewById<EditText>(R.id.a_track_detail_name)!!
        nameInputLayout = findViewById<TextInputLayout>(R.id.a_track_detail_name_input_layout)!!
        startAddressEdit = findViewById<EditText>(R.id.a_track_detail_start_address)!!
        endAddressEdit = findViewById<EditText>(R.id.a_track_detail_end_address)!!
        descriptionEdit = findViewById<EditText>(R.id.a_track_detail_description)!!
        carButton = findViewById<MaterialButton>(R.id.a_track_detail_selected_car)!!
        selectedCategoryButton = findViewById<MaterialButton>(R.id.a_track_detail_selected_category)!!
        // When no track matches the id, the fields stay empty, the car and category buttons get no
        // click listeners, and carId and categoryId keep 0.
        val track: Track? = trackRepository.getTrackById(id)

        if (track != null) {
            nameEdit.setText(track.name)
            startAddressEdit.setText(track.addressFrom)
            endAddressEdit.setText(track.addressTo)
            descriptionEdit.setText(track.description)
            carId = track.carId
            categoryId = track.trackCategory

            carButton.setOnClickListener(TrackDetailClickListener(this, 1))

            Thread(ActionRunnable(this, 1)).start()

            selectedCategoryButton.setOnClickListener(TrackDetailClickListener(this, 0))

            val button = selectedCategoryButton
            val style = CategoryStyles.forCategory(categoryId, this)
            button.setText(style.label)
            button.iconTint = ColorStateList.valueOf(style.color)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries data counts. A car id of 0 or less, including the -1
        // default for a missing extra, leaves carId unchanged.
        if (requestCode == REQUEST_CODE_PICK_CAR && resultCode == RESULT_OK && data != null) {
            val newCarId = data.getLongExtra("resultCarId", -1L)
            if (newCarId > 0L) {
                carId = newCarId
                Thread(ActionRunnable(this, 1)).start()
            }
        }
    }

    /**
     * button1 cancels without writing anything; button2 saves first and then returns RESULT_OK.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.button1 -> {
                setResult(RESULT_CANCELED)
                finish()
            }
            R.id.button2 -> {
                saveTrack()
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    companion object {
        /**
         * Request code that onActivityResult matches to recognize the car picker's result.
         */
        private const val REQUEST_CODE_PICK_CAR = 9001
        /**
         * Value written to the sync column when saveTrack finds a change.
         */
        private const val DEFAULT_VALUE = 0
    }
}
