/*
 * Lets the user pick a Google account through Google Sign-In and shows the picked e-mail. onCreate
 * reads the stored e-mail into selectedUserEmail and builds a sign-in client, then onResume
 * renders the screen from that field. Either button starts the sign-in flow, whose result comes
 * back through onActivityResult and, on success, replaces selectedUserEmail and renders again. The
 * save menu item hands selectedUserEmail to an ActivityFinisher; this activity itself writes
 * nothing to preferences.
 */
package com.synovia.mycartracks.activity;

import com.google.android.gms.common.api.GoogleApiClient;
import app.callbacks.ActivityFinisher;
import app.ui.listeners.ConnectionFailedListener;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;

import ej.b_2;
import ej.d_2;
import logging.LogFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class GoogleAccountSettingsActivity extends AppCompatActivity {

	public SharedPreferences preferences;
	public TextView messageView;
	public Button addDifferentButton;
	public Button chooseAccountButton;

  /**
   * Set in onCreate and used by startSignIn to get the sign-in intent, so sign-in can only start
   * after onCreate has run.
   */
  public GoogleApiClient signInClient;
  /**
   * Both account buttons share this listener, so each starts the same sign-in flow; clicks from
   * any other view id are ignored.
   */
  public final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.a_google_account_settings_add_different:
        case R.id.a_google_account_settings_choose_account:
          startSignIn();
          break;
      }
    }
  };

  // Handed to the API client builder as the listener for failed connections.
  public final ConnectionFailedListener connectionFailedListener = new ConnectionFailedListener(1, this);

  public static final int DEFAULT_FLAGS = 0;
	/**
	 * The account the screen shows: it starts as the stored e-mail, a successful sign-in replaces
	 * it, and it stays in memory until the save item passes it on.
	 */
	public String selectedUserEmail = null;

	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.MainTheme);

		super.onCreate(savedInstanceState);

		getSupportActionBar().show();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    if (getSupportActionBar() !=null) {
      getSupportActionBar().setElevation(0.0f);
    }

		setTitle(R.string.google_account);
    FirebaseManager.getInstance(this);
		setContentView(R.layout.a_google_account_settings);


    preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
		messageView = (TextView) findViewById(R.id.a_google_account_settings_message);

		chooseAccountButton = (Button) findViewById(R.id.a_google_account_settings_choose_account);
		// Hidden at first; updateUI2, run from onResume, decides which of the two buttons is
		// visible.
		chooseAccountButton.setVisibility(View.GONE);
		chooseAccountButton.setOnClickListener(clickListener);

		addDifferentButton = (Button) findViewById(R.id.a_google_account_settings_add_different);
		addDifferentButton.setOnClickListener(clickListener);

    // The default sign-in options with the e-mail scope added.
    final GoogleSignInOptions signOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

    // enableAutoManage ties connecting and disconnecting the client to this activity's lifecycle
    // and sends failed connections to connectionFailedListener.
    signInClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, DEFAULT_FLAGS, connectionFailedListener)
        .addApi(Auth.GOOGLE_SIGN_IN_API, signOptions)
        .build();

    // Read after the views exist; onResume, which runs after onCreate, renders this value.
    selectedUserEmail = AppUtils.getUserEmail(preferences);
	}

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.google_account_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Result of the sign-in intent started by startSignIn().
    if (requestCode == 1001) {
      GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(signInResult);
    }
  }

  @Override
	public final void onBackPressed() {
		// Back only finishes; unlike the save item, it does not pass selectedUserEmail to an
		// ActivityFinisher.
		finish();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;

			case R.id.menu_save: {

        ActivityFinisher activityFinisher = new ActivityFinisher(this, this, 3);
        // The item counts as handled whatever this call does with the possibly changed e-mail.
        activityFinisher.confirmUserEmailChange(this.selectedUserEmail);
        return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

  @Override
  public final void onResume() {
    super.onResume();

    updateUI2();
  }

  public final void startSignIn() {
    Intent intent = Auth.GoogleSignInApi.getSignInIntent(signInClient);
    // And issue the call.
    startActivityForResult(intent, 1001);
  }

  private void handleSignInResult(GoogleSignInResult signInResult) {
    Status status = signInResult.getStatus();
    Object[] args2 = new Object[0];
    d_2.a.a("handleSignInResult:" + status.isSuccess(), args2);
    // On a failed or cancelled sign-in the previous selection and screen stay as they were.
    if (status.isSuccess()) {
      // signed in.
      selectedUserEmail = signInResult.getSignInAccount().getEmail();
			updateUI2();
		}
	}

  public final void updateUI2() {
    Object[] args = new Object[0];
    b_2 logger = d_2.a;
    logger.a(LogFormatter.logAndStart(logger, "updateUI()", args, "selectedUserEmail: ")
        .append(this.selectedUserEmail).toString());

    if (TextUtils.isEmpty(selectedUserEmail)) {
      messageView.setText(Html.fromHtml(getString(R.string.no_account_message2)));
      chooseAccountButton.setVisibility(View.VISIBLE);
      addDifferentButton.setVisibility(View.GONE);
    } else if (!TextUtils.isEmpty(selectedUserEmail)) {
      messageView.setText(Html.fromHtml(
          getString(R.string.selected_goolge_account_message,
              selectedUserEmail)));
      addDifferentButton.setText(R.string.choose_different_account);
      chooseAccountButton.setVisibility(View.GONE);
      addDifferentButton.setVisibility(View.VISIBLE);
    }

  }

}
