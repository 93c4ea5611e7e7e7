/*
 * Reads a user email, a car server id, a flag and a month/year from the worker's input, and
 * rejects the run if any required value is missing. It then posts these values as a JSON object
 * with short keys to a report servlet. The servlet's numeric "code" is mapped by z1_2.a, and the
 * mapped value decides which user message is shown. Failures in building or sending the request
 * are logged and turned into a q_2 result, so they do not leave c() as exceptions.
 */
package com.synovia.mycartracks.worker;

import af.b_2;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import com.google.android.gms.internal.measurement.z1_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.UserMessages;

import f6.q_2;
import f6.t_2;

import mi.d_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequestWorker extends AbstractWorker {

    public ReportRequestWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public final t_2 c() {
        // 1 Extract input parameters

        String userEmail = b.b.e("userEmail");
        // The -1L default makes an absent id fail the check below, since validation tests for
        // exactly -1.
        long carServerId = b.b.c("carServerId", -1L);
        boolean isIrs = b.b.a("isIrs", false);
        int month = b.b.b("month");
        int year = b.b.b("year");

        // 2 Validate input

        try {
            // Lets the IOException thrown by the request be caught below.
            if (false) {
                throw (IOException) null;
            }
            // All four checks must pass before any network call; for example, a month of -1 or an
            // empty email returns early without showing any user message.
            if (TextUtils.isEmpty(userEmail) || carServerId == -1L ||
                    month == -1 || year == -1) {
                d_2.a.i("Unable to send report request, required extra is missing!", new Object[0]);
                return new q_2();
            }
            // 3 Send report request.
            sendReportRequest(a_3, userEmail, carServerId,
                    isIrs, month, year);
            return t_2.a();

        } catch (JSONException e) {
            d_2.a.d(e, "Unable to create report request JSON object!", new Object[0]);
            return new q_2();
        } catch (IOException e) {
            d_2.a.d(e, "Unable to send report request to server!", new Object[0]);
            return new q_2();
        }

    }

    /**
     * Shows either a success or an error message through contextForHandler; a JSONException still
     * reaches the caller after the finally block has shown the error message.
     */
    public static void sendReportRequest(Context contextForHandler,
                                         String userEmail,
                                         long carServerId,
                                         boolean isIrs,
                                         int month, int year) throws JSONException {
        // Stays 0 until the response code is mapped, so any exception before the mapping leaves it
        // at 0 and triggers the error message in finally.
        int responseCodeEnum = 0;
        JSONObject jsonResult = null;
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ue", userEmail);
            jsonRequest.put("sci", carServerId);
            jsonRequest.put("ii", isIrs);
            jsonRequest.put("m", month);
            jsonRequest.put("y", year);
            jsonResult = b_2.c("https://www.vehiclelog.example/reportRequestServlet", jsonRequest);

            if (!jsonResult.has("code")) {
                // Only logs; the following getInt then throws JSONException for the missing key,
                // leaving responseCodeEnum at 0.
                d_2.a.c("Result does not containt response code!", new Object[0]);
            }

            int responseCode = jsonResult.getInt("code");
            responseCodeEnum = z1_2.a(responseCode);
            d_2.a.a("Send report request responseCode: " + z1_2.x(responseCodeEnum), new Object[0]);

            // Only mapped value 1 shows the message naming the email; 0 and 2 are handled in
            // finally, and any other value shows nothing.
            if (responseCodeEnum == 1) {
                UserMessages.showMessage(2, contextForHandler,
                        contextForHandler.getString(R.string.your_report_has_been_sent, userEmail));
            }
        } finally {
            // Runs on both normal return and exception, so a null result, meaning the request call
            // threw, also shows the error.
            if (jsonResult == null || responseCodeEnum == 0 ||
                    responseCodeEnum == 2) {
                // Have not been able to send request report with success!
                // Show error message!
                UserMessages.showMessage(1, contextForHandler,
                        contextForHandler.getString(R.string.error_unable_to_send_report_request));
            }
        }
    }
}
