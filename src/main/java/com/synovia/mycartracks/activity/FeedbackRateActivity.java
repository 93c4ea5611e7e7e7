/*
 * Asks whether the user likes the app, showing an HTML-formatted message and No and Yes buttons
 * that share one click listener. The screen logs a screen view on each resume, and Back simply
 * finishes the activity.
 */
package com.synovia.mycartracks.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.FirebaseManager;

import java.util.Locale;

public class FeedbackRateActivity extends BaseToolbarActivity  {

  @Override
  public final void onBackPressed() {

    finish();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.a_feedback_rate);
    setupToolbar(null, R.menu.feedback_rate_menu);
    setTitle(R.string.feedback);

    TextView text = (TextView) findViewById(R.id.a_feedback_rate_text);
    text.setText(Html.fromHtml(getString(R.string.like_app_text)));

    Button noButton = (Button) findViewById(R.id.a_feedback_rate_no);
    // Labels are uppercased with the device's default locale, so casing rules follow the user's
    // language.
    noButton.setText(getString(R.string.no_dont).toUpperCase(Locale.getDefault()));
    noButton.setOnClickListener(closeClickListener);
    View divider = (View) findViewById(R.id.divider);
    // The divider and the Yes button are forced visible here, whatever visibility the layout gives
    // them.
    divider.setVisibility(View.VISIBLE);
    Button yesButton = (Button) findViewById(R.id.a_feedback_rate_yes);
    yesButton.setVisibility(View.VISIBLE);
    yesButton.setText(getString(R.string.yes_do_it).toUpperCase(Locale.getDefault()));
    yesButton.setOnClickListener(closeClickListener);

  }

  @Override
  public final void onResume() {
    super.onResume();
    FirebaseManager.getInstance(this).logScreenView("activity_feedback_rate", "FeedbackRateActivity");
  }

  /**
   * Field initializers run during construction, so this listener exists before onCreate assigns it
   * to both buttons.
   */
  public final androidx.appcompat.app.c_2 closeClickListener = new androidx.appcompat.app.c_2(this, 22);


}
