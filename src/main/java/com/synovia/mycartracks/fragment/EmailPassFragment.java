/*
 * Inflates an email and password form and, once the host activity exists, binds its name, email
 * and password inputs and three buttons into public fields. The three buttons share one listener
 * type, each built with this fragment and a distinct integer, so the listener can tell them apart
 * and reach the input fields through the fragment.
 */
package com.synovia.mycartracks.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.callbacks.EmailPassClickListener;

import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;

public class EmailPassFragment extends Fragment {

    public Button signUpButton;
    public EditText nameInput;
    public EditText emailInput;
    public EditText passwordInput;
    public TextInputLayout nameInputLayout;
    public TextInputLayout emailInputLayout;
    public TextInputLayout passwordInputLayout;
    public Button signInButton;
    /**
     * Starts true for each new instance; nothing in this class changes it.
     */
    public boolean active = true;

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up on the activity rather than on this fragment's view, because by
        // onActivityCreated the layout inflated in onCreateView is part of the activity's
        // hierarchy.
        final Activity activity = getActivity();
        getContext().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

        this.nameInputLayout = activity.findViewById(R.id.f_email_pass_name_input_layout);
        this.nameInputLayout.setVisibility(View.VISIBLE);

        this.nameInput = activity.findViewById(R.id.f_email_pass_name);
        this.nameInput.setVisibility(View.VISIBLE);

        this.emailInputLayout = activity.findViewById(R.id.f_email_pass_email_input_layout);
        this.emailInput = activity.findViewById(R.id.f_email_pass_email);

        this.passwordInputLayout = activity.findViewById(R.id.f_email_pass_pass_input_layout);
        this.passwordInput = activity.findViewById(R.id.f_email_pass_pass);

        final Button continueButton = activity.findViewById(R.id.f_email_pass_continue);
        // The integers 0, 1 and 2 go to the continue, sign-in and sign-up buttons in that order.
        continueButton.setOnClickListener(new EmailPassClickListener(this, 0));

        this.signInButton = activity.findViewById(R.id.f_email_pass_sing_in);
        this.signInButton.setOnClickListener(new EmailPassClickListener(this, 1));

        this.signUpButton = activity.findViewById(R.id.f_email_pass_sign_up);
        this.signUpButton.setOnClickListener(new EmailPassClickListener(this, 2));
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.f_email_pass, container, false);
    }
}
