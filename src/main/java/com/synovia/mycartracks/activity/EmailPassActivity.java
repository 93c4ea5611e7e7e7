/*
 * Shows a titled screen whose heading comes from an HTML-formatted string resource, and records a
 * screen-view event each time the screen resumes.
 */
package com.synovia.mycartracks.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.FirebaseManager;

public class EmailPassActivity extends BaseToolbarActivity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.a_email_pass);
    setupToolbar(getString(R.string.email_pass), null);

    getSharedPreferences("com.synovia.mycartracks", 0);

    TextView text = (TextView) findViewById(R.id.a_email_pass_title);

    // Html.fromHtml turns the markup in the string resource into styled text for the view.
    text.setText(Html.fromHtml(getString(R.string.enter_email_pass)));

  }

  @Override
  public final void onResume() {
    super.onResume();

    // This runs on every return to the foreground, not only on first creation.
    FirebaseManager.getInstance(this).logScreenView("activity_email_pass_settings", "EmailPassFragment");
  }

}
