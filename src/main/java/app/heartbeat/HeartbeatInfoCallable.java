/*
 * Does the controller's heartbeat work on its executor: type 0 produces an encoded payload, and
 * any other type records one heartbeat. Both paths lock the HeartbeatController, so a payload read
 * and its flush never interleave with a store. The payload is JSON of the form
 * {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}, gzip-compressed and then
 * Base64-encoded into a string.
 */
package app.heartbeat;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.libraries.LibraryVersionSet;

public final class HeartbeatInfoCallable implements Callable {
    public final int type;
    public final HeartbeatController heartbeatController;

    public HeartbeatInfoCallable(HeartbeatController heartbeatController, int type) {
        this.type = type;
        this.heartbeatController = heartbeatController;
    }

    @Override  // java.util.concurrent.Callable
    public final Object call() throws IOException, JSONException {
        switch (this.type) {
            case 0: {
                HeartbeatController heartbeatController = this.heartbeatController;
                synchronized (heartbeatController) {
                    HeartbeatStorage heartbeatStorage = (HeartbeatStorage) heartbeatController.storage.get();
                    ArrayList entries = heartbeatStorage.getAll();
                    // The entries list is taken before flush; an empty list still yields a payload
                    // with an empty heartbeats array.
                    heartbeatStorage.flush();
                    JSONArray heartbeats = new JSONArray();
                    int n = 0;
                    do {
                        if (n >= entries.size()) break;
                        HeartbeatEntry heartbeatEntry = (HeartbeatEntry) entries.get(n);
                        JSONObject entryObject = new JSONObject();
                        entryObject.put("agent", heartbeatEntry.userAgent);
                        entryObject.put("dates", new JSONArray(heartbeatEntry.usedDates));
                        heartbeats.put(entryObject);
                        ++n;
                    } while (true);
                    JSONObject payload = new JSONObject();
                    payload.put("heartbeats", heartbeats);
                    payload.put("version", "2");
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // URL-safe Base64 without padding or line wrapping, over gzip-compressed JSON
                    try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11)) {
                        // Gzip wraps Base64 so that the compressed bytes are what gets encoded.
                        // The inner stream closes first, writing the gzip trailer before Base64
                        // flushes its final characters.
                        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
                            gzipOutputStream.write(payload.toString().getBytes("UTF-8"));
                        }
                    }
                    // Read only after both streams close, so the string holds the complete
                    // encoding.
                    return byteArrayOutputStream.toString("UTF-8");
                }
            }
            default: {
                HeartbeatController heartbeatController = this.heartbeatController;
                synchronized (heartbeatController) {
                    HeartbeatStorage heartbeatStorage = (HeartbeatStorage) heartbeatController.storage.get();
                    long currentTimeMillis = System.currentTimeMillis();
                    // Stores the library descriptor with the current wall-clock time in
                    // milliseconds.
                    heartbeatStorage.store(((LibraryVersionSet) heartbeatController.timeProvider.get()).descriptor(), currentTimeMillis);
                }
                return null;
            }
        }
    }
}
