/*
 * Handles clicks on the track detail screen, with taskType chosen when the listener is created.
 * One value toggles the category and restyles its button, one opens the car picker, and any other
 * value closes the activity.
 */
package app.ui.listeners

import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import com.google.android.material.button.MaterialButton
import com.synovia.mycartracks.activity.CarsActivity3
import com.synovia.mycartracks.activity.TrackDetailActivity
import category.CategoryStyles

class TrackDetailClickListener(
    val activity: TrackDetailActivity,
    val taskType: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val t = activity
        when (taskType) {
            0 -> {
                // Toggle the category between 0 and 1.
                val newCategoryId = if (t.categoryId == 0) 1 else 0
                t.categoryId = newCategoryId
                val button: MaterialButton = t.selectedCategoryButton
                // The label and icon tint both come from the style of the new category, so the
                // button always matches the id just stored.
                val style = CategoryStyles.forCategory(newCategoryId, t)
                button.text = style.label
                button.setIconTint(ColorStateList.valueOf(style.color))
            }

            1 -> {
                val carActivity = Intent(t, CarsActivity3::class.java)
                carActivity.putExtra("pickCar", true)
                carActivity.putExtra("currentCarId", t.carId)
                // The picker opens in pick mode with the current car preselected, and its result
                // comes back to the activity under request code 9001.
                t.startActivityForResult(carActivity, 9001)
            }

            else -> {
                // Every taskType other than 0 and 1 reaches this branch.
                t.finish()
            }
        }
    }
}
