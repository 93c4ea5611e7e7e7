/*
 * Screen where the user enters a 10-character account id, which is validated locally and then
 * checked by a background task. Intent extras can prefill the field and can trigger the save at
 * once; onResume then shows the stored id if one exists. Saving runs from the button, the menu
 * save item or the saveAccountId extra, all through saveAccountId.
 */
package com.synovia.mycartracks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.TaggedAdapter;

import app.ui.listeners.AccountIdTextWatcher;

import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AccountIdCheckTask;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;

/**
 * Activity for account id settings.
 */
public class AccountIdSettingsActivity extends AppCompatActivity {

  public static final int NO_FLAGS = 0;

  public SharedPreferences prefs;
  public TextView titleView;
  public TextInputLayout valueInputLayout;
  public EditText valueInput;
  /**
   * Read from the "first_time" extra in onCreate.
   */
  public boolean firstTime = false;

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);
    setTitle(R.string.account_id);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setElevation(0.0F);
    }

    getSupportActionBar().show();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setContentView(R.layout.a_account_id_settings);

    prefs = getSharedPreferences("com.synovia.mycartracks", NO_FLAGS);

    Intent intent = getIntent();
    // Extras are read in this order: "first_time", then "accountId" to prefill, then
    // "saveAccountId" to save at once.
    firstTime = intent.getBooleanExtra("first_time", false);

    String value = null;
    Boolean saveAccountId = null;

    titleView = findViewById(R.id.a_account_id_settings_title);
    titleView.setText(Html.fromHtml(getString(R.string.enter_account_id)));

    valueInputLayout = findViewById(R.id.a_account_id_settings_value_input_layout);
    valueInput = findViewById(R.id.a_account_id_settings_value);

    valueInput.addTextChangedListener(new AccountIdTextWatcher());

    Button saveUrl = findViewById(R.id.a_account_id_save);
    // The save button's listener is built with this activity and code 16.
    saveUrl.setOnClickListener(new androidx.appcompat.app.c_2(this, 16));

    if (getIntent().hasExtra("accountId")) {
      value = getIntent().getStringExtra("accountId");
    }

    if (getIntent().hasExtra("saveAccountId")) {
      saveAccountId = getIntent().getBooleanExtra("saveAccountId", false);
    }

    // A non-empty prefilled id also switches the heading to the second prompt text.
    if (!TextUtils.isEmpty(value)) {
      valueInput.setText(value);
      titleView.setText(Html.fromHtml(AccountIdSettingsActivity.this
          .getString(R.string.enter_account_id2)));
    }

    // saveAccountId runs only when the extra is present and true; a missing extra leaves the
    // Boolean null.
    if (saveAccountId != null && saveAccountId) {
      saveAccountId();
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.account_id_settings_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Home acts as back, save runs validation, and info opens the help page in a browser, with a
    // toast if none can handle it.
    final int ITEM_ID = item.getItemId();
    switch (ITEM_ID) {
      case android.R.id.home:
        super.onBackPressed();
        return true;
      case R.id.menu_save:
        return saveAccountId();
      case R.id.menu_info:
        try {
          Intent myIntent = new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://help.vehicle-log.example/knowledge-base/create-a-fleet-with-the-use-of-account-ids/"));
          startActivity(myIntent);
        } catch (Exception e) {
          AppUtils.showToast(R.string.no_browser_available,
              AccountIdSettingsActivity.this.getApplicationContext());
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    FirebaseManager.getInstance(this)
        .logScreenView("activity_account_id_settings",
            "AccountIdSettingsActivity");

    // Runs after onCreate, so a stored id replaces any value prefilled from the intent.
    boolean accountIdSettingExists = AppUtils.hasAccountId(prefs);
    String accountId = AppUtils.getAccountId(prefs);

    if (accountIdSettingExists) {
      valueInput.setText(accountId);
    }
  }

  public final boolean saveAccountId() {
    String accountId = valueInput.getText().toString();
    String accountId2 = valueInput.getText().toString();

    // Errors are enabled before the checks, so each failing check shows its message and returns
    // false.
    valueInputLayout.setErrorEnabled(true);
    // Checks run in order: empty, then not exactly 10, then any character outside uppercase A-Z
    // and 0-9. Only values of exactly 10 characters pass the length check.
    if (TextUtils.isEmpty(accountId2)) {
      valueInputLayout.setError(getString(R.string.account_id_required));
      return false;
    }

    if (accountId2.length() != 10) {
      valueInputLayout.setError(getString(R.string.account_id_exact_length));
      return false;
    }

    // Example: "AB12CD34EF" passes, while "ab12cd34ef" has the right length but fails here because
    // lowercase letters are rejected.
    if (!accountId2.matches("[ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789]+")) {
      valueInputLayout.setError(getString(R.string.account_id_format));
      return false;
    }

    // Clears any error left from an earlier failed attempt before the remote check starts.
    valueInputLayout.setErrorEnabled(false);
    valueInputLayout.setError(null);

    // The activity is passed twice to the callback adapter, which receives the result of the
    // background check.
    TaggedAdapter callback = new TaggedAdapter(AccountIdSettingsActivity.this,
        AccountIdSettingsActivity.this);
    AccountIdCheckTask accountCheckTask =
        new AccountIdCheckTask(callback, accountId);
    // Returns true once the check is started; the outcome arrives later through the callback.
    accountCheckTask.execute(new Void[]{null, null, null});

    return true;
  }

}
