/*
 * Deprecated list screen for choosing which device Google account the app uses. onResume fills the
 * list from AccountManager, marks the stored account as checked and, when none is stored, saves
 * the first one and sets it as the analytics user id. With no Google accounts it opens the system
 * sync settings and closes. The save menu item asks for confirmation of the selected account's
 * email; another item opens the system screen for adding an account.
 */
package com.synovia.mycartracks.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.callbacks.ActivityFinisher;

import app.ui.listeners.AccountViewBinder;
import app.ui.listeners.ItemClickHandler;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AppCompatListActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;

import logging.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Account settings activity.
 */
@Deprecated
public class AccountSettingsActivity extends AppCompatListActivity {

  public ArrayList<HashMap<String, Object>> accounts;
  public SimpleAdapter accountAdapter;
  public SharedPreferences prefs;
  public boolean firstTime = false;

  /**
   * Row index of the chosen account; -1 means none, and save does nothing until it is 0 or more.
   */
  public int selectedIndex = -1;

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);

    getSupportActionBar().show();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setTitle(R.string.google_account);

    setContentView(R.layout.a_account_settings);

    Intent intent = getIntent();
    firstTime = intent.getBooleanExtra("first_time", false);

    prefs = getSharedPreferences("com.synovia.mycartracks", 0);

    final ListView listView = getListView();
    // Single choice mode, since only one account can be selected.
    listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

    accounts = new ArrayList<>();
    // Each row map is bound by key: "email", "description" and "checked" go to the text, subtext
    // and choice views in that order.
    accountAdapter = new SimpleAdapter(this, accounts, R.layout.li_item_accounts,
        new String[]{
            "email", "description", "checked"
        }, new int[]{
        R.id.li_item_accounts_text, R.id.li_item_accounts_subtext,
        R.id.li_item_accounts_choice
    });
    accountAdapter.setViewBinder(new AccountViewBinder());

    listView.setAdapter(accountAdapter);
    // Row clicks go to an item handler built with code 0 and this activity.
    listView.setOnItemClickListener(new ItemClickHandler(0, this));
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.account_settings_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {

    final int itemId = item.getItemId();
    switch (itemId) {
      case android.R.id.home:
        super.onBackPressed();
        break;
      case R.id.menu_save:
        AppLog.logger.debug("save");

        // Save stops early on an empty list or on no selection, with an error logged each time.
        if (accounts == null || accounts.size() == 0) {
          AppLog.logger.error("Accounts list is empty!");
          break;
        }

        if (selectedIndex < 0) {
          AppLog.logger.error("No account selected!");
          break;
        }

        String account = accounts.get(selectedIndex).get("email")
            .toString();
        // The selected email is passed on for confirmation through an ActivityFinisher built with
        // code 2.
        ActivityFinisher saver = new ActivityFinisher(AccountSettingsActivity.this,
            AccountSettingsActivity.this, 2);
        saver.confirmUserEmailChange(account);
        break;
      case R.id.menu_add_account:
        AppLog.logger.debug("add new account");
        // The extra limits the add-account screen to the "com.google" type.
        Intent intent =
            new Intent("android.settings.ADD_ACCOUNT_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String[] types = new String[]{
            "com.google"
        };
        intent.putExtra("account_types", types);
        startActivity(intent);
        break;
      default:
        break;
    }

    // Every branch falls through to the superclass, which returns its own result.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onResume() {
    super.onResume();

    String account = AppUtils.getAccountId(prefs);

    AccountManager accountManager = AccountManager.get(this);
    Account[] googleAccounts = accountManager.getAccountsByType("com.google");
    // With no Google accounts the user is sent to sync settings and this screen closes before the
    // list is touched.
    if (googleAccounts == null || googleAccounts.length == 0) {
      AppLog.logger.debug("no account, show sync settings! ");

      Intent intent = new Intent("android.settings.SYNC_SETTINGS");
      startActivity(intent);
      finish();
      return;
    }

    // With no stored id, the first device account becomes the default, is saved, is set as the
    // analytics user id and is selected at index 0.
    if (account == null) {
      AppLog.logger.debug("setting default Google account: " + googleAccounts[0].name);
      account = googleAccounts[0].name;
      AppUtils.setAccountId(prefs, account);

      FirebaseManager.getInstance(this);
      FirebaseManager.setUserId(this,
          account);

      selectedIndex = 0;
    }

    accounts.clear();
    // The list is rebuilt on each resume; for example, if the stored id equals the second
    // account's name, that row gets checked = true and selectedIndex becomes 1.
    for (int i = 0; i < googleAccounts.length; i++) {
      AppLog.logger.debug("googleAccounts[i].name: " + googleAccounts[i].name);
      HashMap<String, Object> item = new HashMap<>();
      item.put("email", googleAccounts[i].name);
      if (account != null && account.equals(googleAccounts[i].name)) {
        item.put("checked", true);
        selectedIndex = i;
      } else {
        item.put("checked", false);
      }

      accounts.add(item);
    }
    accountAdapter.notifyDataSetChanged();
  }

}
