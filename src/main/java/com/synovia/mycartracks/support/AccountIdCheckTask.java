/*
 * Checks an Account ID with the server on a background thread and then reacts on the UI thread.
 * doInBackground calls TaggedAdapter.requestAccountStatus with the stored checker and accountId,
 * and turns any exception into a null result. onPostExecute requires checker.target to be an
 * AccountIdSettingsActivity. For a null or UNEXPECTED_ERROR result, or for ACCOUNT_ID_NOT_EXISTS,
 * it shows an error message. For OK it starts the email change and marks the stored deep link.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.AccountIdSettingsActivity;

import app.adapter.TaggedAdapter;
import app.callbacks.ActivityFinisher;

/**
 * Background task that checks an Account ID on the server and reports the result to AccountIdSettingsActivity.
 */
public final class AccountIdCheckTask extends AsyncTask<Void, Void, AccountStatus>
{
   public final TaggedAdapter checker;
   public final String accountId;

   public AccountIdCheckTask(final TaggedAdapter checker, final String accountId)
   {
      this.checker = checker;
      this.accountId = accountId;
   }

   @Override
   protected AccountStatus doInBackground(final Void... params)
   {
      AccountStatus response = null;
      try
      {
         // Any exception here is caught below and leaves response null, which onPostExecute
         // handles like UNEXPECTED_ERROR.
         response = TaggedAdapter.requestAccountStatus(checker, accountId);
      }
      catch (Exception e)
      {
         ej.d_2.a.d(e, "Unable to check Account ID!");
      }
      return response;
   }

   @Override
   protected void onPostExecute(final AccountStatus response)
   {
      final TaggedAdapter checker = this.checker;
      // The cast fails with ClassCastException if the adapter's target is any other type.
      final AccountIdSettingsActivity activity = ((AccountIdSettingsActivity) checker.target);

      if (response == null || response == AccountStatus.UNEXPECTED_ERROR)
      {
         ej.d_2.a.c("Unable to send JSON with Account ID to server!");

         final Context context = activity;
         AppUtils.showMessage(context, context.getString(R.string.error_account_id_check_unexpected));
      }

      if (response != null && response == AccountStatus.ACCOUNT_ID_NOT_EXISTS)
      {
         ej.d_2.a.c("Account ID not exists on server!");

         final Context context = activity;
         AppUtils.showMessage(context, context.getString(R.string.error_account_id_not_exists));
      }

      if (response != null && response == AccountStatus.OK)
      {
         ej.d_2.a.a("Account ID checked OK.");

         final AccountIdSettingsActivity accountIdSettingsActivity = activity;

         // The email comes from the activity's current input text, not from the accountId field
         // that was checked, so later edits to the field are what get applied.
         final String inputValue = accountIdSettingsActivity.valueInput.getText().toString();
         new ActivityFinisher(activity, activity, 1).confirmUserEmailChange(inputValue);

         final SharedPreferences prefs = accountIdSettingsActivity.prefs;
         final String deeplinkUrl = PreferenceStore.getDeepLinkUrl(prefs);

         // An empty deep link stays empty, and one already equal to "set" is not written again;
         // any other value is replaced with "set".
         if (!TextUtils.isEmpty(deeplinkUrl) && !deeplinkUrl.equals("set"))
         {
            PreferenceStore.setDeepLinkUrl(prefs, "set");
         }
      }
   }
}
