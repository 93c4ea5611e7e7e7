package androidx.appcompat.app;

import android.content.Context;

import org.json.JSONObject;

import app.sync.ServerSync;
import logging.AppLog;

/**
 * The app's own location-share request (written here under the name its callers use): creates a
 * share of a car's location or prolongs / stops a running one on the app's server, then lets the
 * subclass (ShareActionResult, ShareMenuResult) refresh the screen through q().
 * a is the context, b the app's preferences; kind tells the caller's role (3: share location).
 */
public abstract class i0_2 {

    public final Object a;
    public final Object b;
    public final int kind;

    public i0_2(Context context, int kind) {
        this.a = context;
        this.b = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        this.kind = kind;
    }

    /**
     * Posts the share request: the user's e-mail, the share id (-1 for a new share), the car's
     * server id and the amount to add (0 stops the share). Throws when the server does not answer
     * with code 0, so the caller shows its error message.
     */
    public static void c(i0_2 owner, String email, long shareId, long serverCarId, int amount) throws Exception {
        JSONObject json = new JSONObject();
        json.put("ue", email);
        json.put("idl", shareId);
        json.put("scisl", serverCarId);
        json.put("d", amount);
        JSONObject response = ServerSync.postJson("https://www.tracker.example/shareLocationServlet", json);
        int code = response.getInt("code");
        AppLog.logger.debug("Share location response code: " + code);
        if (code != 0) {
            throw new IllegalStateException("Share location request refused, code: " + code);
        }
    }

    /** Called after a successful request, on the task's thread. */
    public abstract void q();
}
