/*
 * Builds a feedback form chosen by the feedback_form_type_extra value: type 0 shows the 0–10
 * rating bar and a free-text reason, type 1 shows only the text, and type 2 shows radio ratings
 * plus text. onCreate sets visibility, hints and the first send-button state for each type, and
 * gives this activity to the slider, radio group and text listeners. updateSendButton decides from
 * formType, selectedRating and the text whether sending is allowed, and animateStatus cross-fades
 * the form body with a status view.
 */
package com.synovia.mycartracks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.callbacks.TextChangeWatcher;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.SliderChangeListener;
import com.synovia.mycartracks.support.FirebaseManager;

import app.ui.listeners.FeedbackRatingListener;
import app.ui.listeners.FeedbackVisibilityAnimatorListener;

public class FeedbackActivity extends BaseToolbarActivity {

  public static final int NO_ACTION = 0;

  // Preferences
  public SharedPreferences prefs;

  // Track id passed by the caller
  public long trackId;

  // Type of the feedback form to show
  public int formType;

  public View statusView;
  public View bodyView;

  // Selected rating value
  public Integer selectedRating;

  // UI elements
  public Slider ratingSlider;
  public LinearLayout textParent;
  public EditText textInput;
  public EditText contactInput;
  public Button sendButton;
  public TextInputLayout textInputLayout;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.a_feedback);
    setupToolbar(null, R.menu.feedback_menu);
    setTitle(R.string.feedback);

    // Read the form type and the track id from the intent
    Intent currentIntent = getIntent();
    // A missing form type falls back to 0, the rating-bar form; a missing track id leaves trackId
    // at -1.
    formType = currentIntent.getIntExtra("feedback_form_type_extra", 0);
    trackId = getIntent().getLongExtra("track_id_extra", -1);

    getIntent().getBooleanExtra("show_home_menu_item", true);

    statusView = findViewById(R.id.a_feedback_status);
    bodyView = findViewById(R.id.a_feedback_body);

    // Get a reference to preferences
    prefs = getSharedPreferences("com.synovia.mycartracks", 0);

    // Bar rating
    TextView ratingValueText = (TextView) findViewById(R.id.a_feedback_value);
    // The label starts at 5/10, and the slider's change listener is given this same view.
    ratingValueText.setText("5/10");
    LinearLayout ratingBarParent = (LinearLayout) findViewById(R.id.a_feedback_bar_parent);
    // Types 1 and 2 hide the bar and free its space; every other type, including 0, shows it.
    ratingBarParent.setVisibility(formType == 1 ||
        formType == 2 ? View.GONE : View.VISIBLE);

    // Text form
    textParent = (LinearLayout) findViewById(R.id.a_feedback_text_parent);
    // For types outside 0–2 the text block is INVISIBLE rather than GONE, so it still takes its
    // layout space.
    textParent.setVisibility(formType == 0 || formType == 1 ||
        formType == 2 ? View.VISIBLE : View.INVISIBLE);
    textInput = (EditText) findViewById(R.id.a_feedback_text);
    contactInput = (EditText) findViewById(R.id.a_feedback_contact);
    sendButton = (Button) findViewById(R.id.a_feedback_send);
    sendButton.setOnClickListener(new androidx.appcompat.app.c_2(this, 21));

    // Text form
    textInputLayout = (TextInputLayout) findViewById(R.id.a_feedback_text_input_layout);
    // Types other than 0 ask for issue details and start with sending disabled, since the text may
    // be required; type 0 asks for a reason and can send right away.
    if (formType != 0) {
      textInputLayout.setHint(getResources().getString(R.string.details_about_issue));
      textInputLayout.setHelperText(getResources().getString(R.string.send_us_more_details));
      sendButton.setEnabled(false);

      sendButton.getBackground().setColorFilter(null);

      // Re-validate the send button whenever the text changes
      textInput.addTextChangedListener(new TextChangeWatcher(this, 1));

    } else {
      textInputLayout.setHint(getResources().getString(R.string.your_reason));
      textInputLayout.setHelperText(getResources().getString(R.string.please_tell_us));
      sendButton.setEnabled(true);
    }

    // Bar rating slider
    ratingSlider = (Slider) findViewById(R.id.a_feedback_bar);
    // A range of 0 to 10 with step 1 gives eleven whole-number positions; LABEL_GONE hides the
    // floating label because ratingValueText shows the value.
    ratingSlider.setValueFrom(0.0F);
    ratingSlider.setValueTo(10.0F);
    ratingSlider.setStepSize(1);
    ratingSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
    ratingSlider.addOnChangeListener(new SliderChangeListener(this, ratingValueText, 1));

    // Radio rating
    View radioParent = findViewById(R.id.a_feedback_radio_parent);
    radioParent.setVisibility(formType == 2 ? View.VISIBLE : View.GONE);
    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.a_feedback_radio_group);
    // The listener is attached before radio1 is checked, so it also receives this initial
    // selection.
    radioGroup.setOnCheckedChangeListener(new FeedbackRatingListener(this));
    RadioButton radio1 = (RadioButton) findViewById(R.id.a_feedback_radio_1);
    radio1.setChecked(true);
    RadioButton radio2 = (RadioButton) findViewById(R.id.a_feedback_radio_2);
    RadioButton radio3 = (RadioButton) findViewById(R.id.a_feedback_radio_3);
    RadioButton radio4 = (RadioButton) findViewById(R.id.a_feedback_radio_4);
    RadioButton radio5 = (RadioButton) findViewById(R.id.a_feedback_radio_5);

  }

  @Override
  public final void onResume() {
    super.onResume();

    FirebaseManager.getInstance(this).logScreenView("activity_feedback", "FeedbackActivity");
  }

  public final void animateStatus(final boolean showCompleted) {
    Resources resources = getResources();
    int duration = resources.getInteger(android.R.integer.config_shortAnimTime);

    // Status
    statusView.setVisibility(View.VISIBLE);

    // Both views are made visible first so the one fading out can be seen; true fades the status
    // in to alpha 1 and the body out to 0, false does the reverse, and each view's listener gets
    // the flag and a marker (0 status, 1 body).
    statusView.animate()
        .setDuration(duration)
        .alpha(showCompleted ? 1 : 0)
        .setListener(new FeedbackVisibilityAnimatorListener(this, showCompleted, 0));

    bodyView.setVisibility(View.VISIBLE);
    bodyView.animate()
        .setDuration(duration)
        .alpha(showCompleted ? 0 : 1)
        .setListener(new FeedbackVisibilityAnimatorListener(this, showCompleted, 1));

  }

  /**
   * Updates the enabled state of the send button.
   * The text is required for the verbal form and for the radio form with rating 5.
   *
   * @param activity the feedback activity
   */
  public static void updateSendButton(FeedbackActivity activity) {

    // && binds tighter than ||, so this reads formType == 1 || (formType == 2 && selectedRating ==
    // 5): type 1 always checks the text, and type 2 only does when rating 5 is selected. For
    // example type 2 with rating 3 takes the else branch and enables sending.
    if(activity.formType == 1 || activity.formType == 2
        && activity.selectedRating == 5) {

      boolean formIsValid = true;

      // With empty text the length is 0, which is below 50, so formIsValid becomes false and the
      // button is disabled; non-empty text of any length keeps formIsValid true.
      if (TextUtils.isEmpty(activity.textInput.getText())) {
        formIsValid = activity.textInput.getText().length() >= 50;
      }

      if (formIsValid) {
        activity.sendButton.setEnabled(true);
      } else {
        activity.sendButton.setEnabled(false);
      }
    } else {
      // No text required
      activity.sendButton.setEnabled(true);
    }
  }

}
