/*
 * Handles clicks on the email and password form, with mode choosing the action. Mode 0 checks the
 * inputs in order and, if all pass, starts an EmailPassCheckTask with the entered values. Mode 1
 * and any other mode switch the form between its sign-in and sign-up layouts. They also set
 * fragment.active, which mode 0 later passes on as the create-account flag.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.EmailPassFragment;
import com.synovia.mycartracks.support.AppUtils;

import java.lang.ref.WeakReference;

public final class EmailPassClickListener implements View.OnClickListener {
    /**
     * 0 submits the form, 1 shows the sign-in layout, and any other value shows the create-account
     * layout.
     */
    public final int mode;
    public final EmailPassFragment fragment;

    public EmailPassClickListener(EmailPassFragment
                                          fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        EmailPassFragment fragment;
        switch(this.mode) {
            case 0:
                fragment = this.fragment;
                // True after the default branch showed the name field, false after mode 1.
                Boolean createAccount = fragment.active;
                String name = fragment.nameInput.getText().toString();
                String email = fragment.emailInput.getText().toString();
                // Only the hashed password goes to the task. The empty check below uses the raw
                // text.
                String password = AppUtils.getUserHash(fragment.passwordInput.getText().toString());
                String nameText = fragment.nameInput.getText().toString();
                String emailText = fragment.emailInput.getText().toString();
                String passwordText = fragment.passwordInput.getText().toString();
                // 0 is View.VISIBLE, so a name is required only while its field is shown.
                if (fragment.nameInput.getVisibility() == 0) {
                    fragment.nameInputLayout.setErrorEnabled(true);
                    if (TextUtils.isEmpty(nameText)) {
                        fragment.nameInputLayout.setError(fragment.getString(R.string.name_required));
                        return;
                    }

                    fragment.nameInputLayout.setErrorEnabled(false);
                    fragment.nameInputLayout.setError(null);
                }

                // Checks stop at the first failure, which leaves that field's error showing and
                // starts no task.
                fragment.emailInputLayout.setErrorEnabled(true);
                if (TextUtils.isEmpty(emailText)) {
                    fragment.emailInputLayout.setError(fragment.getString(R.string.email_required));
                    return;
                }

                boolean validEmail = AppUtils.isValidEmail(emailText);
                if (!validEmail) {
                    // The rejected address is inserted into the error message.
                    fragment.emailInputLayout.setError(fragment.getString(R.string.error_share_to_is_not_valid_email, emailText));
                    return;
                }

                // Each field's error is cleared only once it passes, so fixing one field leaves
                // errors on later fields until they are checked.
                fragment.emailInputLayout.setErrorEnabled(false);
                fragment.emailInputLayout.setError(null);
                fragment.passwordInputLayout.setErrorEnabled(true);
                if (TextUtils.isEmpty(passwordText)) {
                    fragment.passwordInputLayout.setError(fragment.getString(R.string.password_required));
                    return;
                }

                fragment.passwordInputLayout.setErrorEnabled(false);
                fragment.passwordInputLayout.setError(null);
                FragmentActivity activity = fragment.getActivity();
                EmailPassCheckTask asyncTask = new EmailPassCheckTask();
                // The task holds the activity only weakly, so a closed activity is not kept alive
                // while the task runs.
                asyncTask.activityRef = new WeakReference<>(activity);
                asyncTask.createAccount = createAccount;
                asyncTask.name = name;
                asyncTask.email = email;
                asyncTask.password = password;
                asyncTask.execute(null, null, null);
                return;
            case 1:
                fragment = this.fragment;
                // 8 is View.GONE. Hiding the name field also makes mode 0 skip the name check.
                fragment.nameInputLayout.setVisibility(8);
                fragment.nameInput.setVisibility(8);
                fragment.signInButton.setVisibility(8);
                fragment.signUpButton.setVisibility(0);
                fragment.active = false;
                break;
            default:
                fragment = this.fragment;
                fragment.nameInputLayout.setVisibility(0);
                fragment.nameInput.setVisibility(0);
                fragment.signInButton.setVisibility(0);
                fragment.signUpButton.setVisibility(8);
                // Marks the next submit as an account creation.
                fragment.active = true;
        }

    }
}
