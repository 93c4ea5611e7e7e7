/*
 * React only after the text has changed. Kind 0 enables Done in MileageRateStepFragment when the
 * rate is valid. Other kinds either clear FeedbackActivity's error or refresh its send button.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.synovia.mycartracks.activity.FeedbackActivity;

public final class TextChangeWatcher implements TextWatcher {
    public final int kind;
    public final Object owner;

    public TextChangeWatcher(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            default: {
                FeedbackActivity activity = (FeedbackActivity)this.owner;
                int formType = activity.formType;
                // The error is cleared only for formType 1, or formType 2 with a rating of 5, when
                // the text is over 50 characters and an error is showing. For example, 51
                // characters clears it. When the error is cleared, updateSendButton is not called.
                if ((formType == 1 || formType == 2 && activity.selectedRating.intValue() == 5) && activity.textInput.getText().length() > 50 && activity.textInputLayout.getError() != null) {
                    activity.textInputLayout.setError(null);
                    break;
                }
                FeedbackActivity.updateSendButton(activity);
                break;
            }
            case 0: {
                MileageRateStepFragment fragment = (MileageRateStepFragment)this.owner;
                fragment.setDoneEnabled(fragment.hasValidRate());
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
