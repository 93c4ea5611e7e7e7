/*
 * Checks an email and password against the server off the main thread, then reports the result on
 * the activity. The caller fills the public fields before execute. doInBackground sends them
 * through sendEmailPassAuth and passes the returned numeric code, or null on any exception, to
 * onPostExecute. There, 0 goes on to the email confirmation, 1 or null shows a generic error, and
 * 2 to 4 each show their own message.
 */
package app.callbacks;

import android.app.Activity;
import android.os.AsyncTask;

import app.logging.AppLog;
import app.sync.ServerSync;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/** Background task that checks a user's email and password on the server. Shows a message for each failure code or proceeds with the checked email on success. */
public final class EmailPassCheckTask extends AsyncTask {
    public String email;
    public String password;
    public String name;
    public Boolean createAccount;
    /**
     * Holding the activity weakly means a pending task does not keep a closed activity alive.
     * onPostExecute does nothing if the activity has been collected or is finishing.
     */
    public WeakReference activityRef;

    /**
     * Builds a JSON body with the keys cna, n, e and p, posts it and returns the integer under
     * code. A reply without code throws, and doInBackground treats that the same as a network
     * failure.
     */
    public static Integer sendEmailPassAuth(String name, String email, String password, boolean createAccount) throws JSONException, java.io.IOException {
        final JSONObject json = new JSONObject();
        json.put("cna", createAccount);
        json.put("n", name);
        json.put("e", email);
        json.put("p", password);

        final JSONObject response = ServerSync.postJson("https://auth.service.example/emailPassAuthServlet", json);
        if (response.has("code")) {
            return response.getInt("code");
        } else {
            throw new RuntimeException("Response from server does not contain response code!");
        }
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        Integer num;

        try {
            num = sendEmailPassAuth(name, email, password, createAccount);
        } catch (Exception exc) {
            Object[] objArr1 = new Object[0];
            String str = "Unable to check Email/Pass!";
            AppLog.logger.error(exc, str, objArr1);
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("result: ");
        sb.append(num);
        
        String sb2 = sb.toString();
        
        Object[] objArr2 = new Object[0];
        AppLog.logger.debug(sb2, objArr2);

        return num;
    }

    @Override
    public final void onPostExecute(Object result) {
        Integer num = (Integer) result;
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            // The codes are tested in separate ifs but match at most one branch. A code outside 0
            // to 4 shows no message at all.
            if (num == null || num == 1) {
                Object[] objArr3 = new Object[0];
                String str4 = "Unable to send JSON with Email/Pass to server!";
                AppLog.logger.warn(str4, objArr3);

                String str5 = activity.getString(R.string.unexpected_error_try_againg);
                AppUtils.showMessage(activity, str5);
            }

            if (num != null && num == 2) {

                Object[] objArr2 = new Object[0];
                String str3 = "User not exists on server!";
                AppLog.logger.warn(str3, objArr2);

                String str4 = activity.getString(R.string.email_not_exists);
                AppUtils.showMessage(activity, str4);
            }


            if (num != null && num == 3) {
                Object[] objArr = new Object[0];
                String str2 = "User already exists on server!";
                AppLog.logger.warn(str2, objArr);

                String str3 = activity.getString(R.string.email_already_exists);
                AppUtils.showMessage(activity, str3);
            }

            if (num != null && num == 4) {
                Object[] objArr4 = new Object[0];
                String str6 = "Wrong password!";
                AppLog.logger.warn(str6, objArr4);


                String str7 = activity.getString(R.string.incorrect_email_or_pass);
                AppUtils.showMessage(activity, str7);
            }

            if (num != null && num == 0) {
                Object[] objArr5 = new Object[0];
                String str8 = "Email/Pass checked OK.";
                AppLog.logger.debug(str8, objArr5);


                // Reached only on code 0. The activity is passed twice, and the checked email goes
                // on to confirmUserEmailChange.
                ActivityFinisher viewHost = new ActivityFinisher(activity, activity);
                viewHost.confirmUserEmailChange(email);
            }
        }
    }
}
