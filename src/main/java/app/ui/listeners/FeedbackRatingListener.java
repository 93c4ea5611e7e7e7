/*
 * Turns the choice among the five rating radio buttons into a number from 1 to 5, stores it in
 * FeedbackActivity.selectedRating, and then asks the activity to refresh its send button.
 */
package app.ui.listeners;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.FeedbackActivity;

/**
 * Listener for the rating radio buttons on the Feedback page.
 */
public final class FeedbackRatingListener implements RadioGroup.OnCheckedChangeListener {
    public final FeedbackActivity activity;

    public FeedbackRatingListener(FeedbackActivity feedbackActivity) {
        activity = feedbackActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radio = group.findViewById(checkedId);
        // Stops when the button behind checkedId is not checked. The rating and the send button
        // are then left untouched.
        if (!radio.isChecked()) {
            return;
        }
        if (checkedId == R.id.a_feedback_radio_1) {
            activity.selectedRating = 1;
        } else if (checkedId == R.id.a_feedback_radio_2) {
            activity.selectedRating = 2;
        } else if (checkedId == R.id.a_feedback_radio_3) {
            activity.selectedRating = 3;
        } else if (checkedId == R.id.a_feedback_radio_4) {
            activity.selectedRating = 4;
        } else if (checkedId == R.id.a_feedback_radio_5) {
            activity.selectedRating = 5;
        }
        // This line also runs when checkedId matches none of the five ids. In that case the rating
        // keeps its old value and only the button state is refreshed.
        FeedbackActivity.updateSendButton(activity);
    }
}
