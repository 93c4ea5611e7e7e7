/*
 * Runs three kinds of background work on AsyncTask: a one-minute wait before automatic tracking is
 * stopped, starting a Bluetooth helper, and fetching track details from a server to draw on a map.
 * For the fetch, doInBackground builds a JSON request from the stored user email and the
 * comma-joined track ids, posts it, and parses each returned track into a TrackPath. onPostExecute
 * then draws each path as a dashed gray polyline on the stats activity's map. For the wait,
 * onPostExecute stops auto tracking only when the sleep completed. Results cross from the worker
 * thread to the UI thread as Object, so each onPostExecute branch casts to what its doInBackground
 * branch returned.
 */
package app.tracking2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;


import app.callbacks.StatsRecordingFragment;
import app.log.AppLog;
import app.map.TrackOverlay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import app.path.TrackPath;
import app.sync.ServerSync;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BTModuleActivity;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.service.BluetoothAutoTrackingService;
import com.synovia.mycartracks.support.AppUtils;

import bluetooth.BluetoothManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task class serves several callers. taskType picks the work in doInBackground and the
 * follow-up in onPostExecute and onCancelled, and context is cast to the type each branch expects,
 * so a mismatched context throws ClassCastException. The JobIntentService work-queue loop
 * (the default branch, and kind 3's onPostExecute/onCancelled) was dropped as a copy of library
 * internals (androidx JobIntentService's CommandProcessor; no app code creates it).
 */
public final class TrackingAsyncTask extends AsyncTask {
    public final    ContextWrapper      context;
    public final    int                 taskType;

    public TrackingAsyncTask(ContextWrapper context, int taskType) {
        this.taskType = taskType;
        this.context = context;
    }


    /**
     * Returns null for any other type, Boolean for types 0 and 1, and a list of TrackPath for
     * type 2, which is null on any failure.
     */
    public final Object doInBackground(Object[] aobj) {

        switch (taskType) {
            case 0:
                AppLog.logger.debug(">>> Stop recording task executed!", new Object[0]);
                try {
                    // Blocks the worker thread for 60000 ms, one minute; an interrupt, for example
                    // from cancel(true), returns FALSE, and a cancelled task goes to onCancelled
                    // instead of onPostExecute, so the stop does not run.
                    Thread.sleep(60000L);
                } catch (InterruptedException e) {
                    AppLog.logger.error("Stop recording interrupted!", new Object[0]);
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;

            case 1:
                // Needs a BTModuleActivity context; start() runs on the worker thread, and a null
                // helper is skipped while the result is still TRUE.
                BluetoothManager bth = ((BTModuleActivity) context).bluetoothHelper;
                if(bth != null)
                    bth.start();

                return Boolean.TRUE;

            case 2:
                // execute must be called with one Long[] of track ids, which arrives as the first
                // element of the varargs array; no argument or another type throws here, before
                // the try below, so that error is not caught.
                Long alongs20[][] = (Long[][])(Long[][]) aobj;
                Long tids[] =  alongs20[0];

                // Concatenating the array prints its type and identity hash, not the ids; the loop
                // below logs each id on its own.
                AppLog.logger.debug("trackIds: " + tids, new Object[0]);
                for(Long tid : tids){
                    AppLog.logger.debug("tids: " + tid, new Object[0]);
                }

                Context appContext = ((StatsActivity3) context).getApplicationContext();
                SharedPreferences preferences = appContext.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

                AppLog.logger.debug("getRemoteTrackData(), trackIds: " + tids, new Object[0]);

                String url = "https://api.routebook.example/trackDetailServlet";


                // Starts empty so a reply without a "t" array yields an empty list, while null is
                // kept for failures.
                List<TrackPath> tracks = new ArrayList<TrackPath>();

                JSONObject mainJSONObject;
                try{
                    mainJSONObject = new JSONObject();
                    String ue = AppUtils.getUserEmail(preferences);
                    // A missing or empty email throws IllegalArgumentException, which the generic
                    // catch turns into a null result before anything is sent.
                    if(!TextUtils.isEmpty(ue))
                        mainJSONObject.put("ue", ue) ;
                    else
                        throw new IllegalArgumentException("User email od track ids is empty or null!");

                    String tids2;

                    tids2 = "";
                    // For ids {12, 7} the builder holds "12,7," and the trailing comma is removed,
                    // giving "12,7"; an empty array sends an empty string.
                    if(tids.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (Long tid : tids)
                            builder.append(String.valueOf(tid)).append(",");
                        builder.deleteCharAt(builder.length() - 1);

                        tids2 = builder.toString();
                    }
                    mainJSONObject.put("ti", tids2) ;

                    AppLog.logger.debug("mainJSONObject: " + mainJSONObject, new Object[0]);

                    // An IOException from the post is caught below and also gives a null result.
                    JSONObject resultJSONObject = ServerSync.postJson(url, mainJSONObject);
                    AppLog.logger.debug("resultJSONObject: " + resultJSONObject);

                    // Only code 1 counts as an error; a reply with any other code, or with none,
                    // is parsed for tracks.
                    if(resultJSONObject.has("code") && resultJSONObject.getInt("code") == 1){
                        AppLog.logger.error("Unable to get track detail, unexpected error!", new Object[0]);
                        tracks = null;
                    } else {
                        JSONArray  tracksArray =  resultJSONObject.has("t") ? resultJSONObject.getJSONArray("t") : null;
                        if(tracksArray != null) {
                            for (int i = 0; i < tracksArray.length(); i++) {
                                JSONObject trackObject = tracksArray.getJSONObject(i);
                                // getDouble and getString throw JSONException on a missing or
                                // mistyped key, so one bad track or point turns the whole result
                                // into null rather than being skipped.
                                Double sti = trackObject.getDouble("sti");
                                Double sci = trackObject.getDouble("sci");
                                String na = trackObject.getString("na");

                                ArrayList<LatLng> locList = new ArrayList<LatLng>();
                                JSONArray  trackPoints =  trackObject.has("tp") ? trackObject.getJSONArray("tp") : null;
                                if(trackPoints != null) {


                                    for (int j = 0; j < trackPoints.length(); j++) {
                                        JSONObject trackPointObject = trackPoints.getJSONObject(j);
                                        double la = trackPointObject.getDouble("la");
                                        double lo = trackPointObject.getDouble("lo");
                                        double s = trackPointObject.getDouble("s");
                                        long t = trackPointObject.getLong("t");
                                        LatLng latLng = new LatLng(la, lo);
                                        locList.add(latLng);
                                    }
                                }

                                // The sti value is truncated to long, so 1700.9 becomes 1700; a
                                // track without "tp" gets an empty point list.
                                TrackPath trackPath = new TrackPath(na, sti.longValue(), locList);
                                tracks.add(trackPath);
                            }
                        }
                    }

                } catch (JSONException e) {
                    AppLog.logger.exception(e, "Unable to create track detail request JSON object!", new Object[0]);
                    tracks = null;
                } catch (IOException e) {
                    AppLog.logger.exception(e, "Unable to send track detail request JSON to server!", new Object[0]);
                    tracks = null;
                }catch (Exception e) {
                    // Catches everything else, including the empty-email IllegalArgumentException,
                    // so each failure in building, sending or parsing returns null instead of
                    // throwing.
                    AppLog.logger.exception(e, "Unknown exception!", new Object[0]);
                    tracks = null;
                }

                AppLog.logger.debug("result1: " + tracks, new Object[0]);
                return tracks;
        }
        return null;
    }

    public final void onCancelled() {

        switch (taskType) {
            default:
                super.onCancelled();
                break;

            case 0:
                super.onCancelled();
                AppLog.logger.debug(">>> Stop recording task cancelled.", new Object[0]);
                break;
        }
    }

    /**
     * The base onCancelled(Object) calls the no-argument onCancelled above, so type 0 still logs
     * its cancellation through this path.
     */
    public final void onCancelled(Object obj) {

        switch (taskType) {
            default:
                super.onCancelled(obj);
                break;
        }

    }

    public final void onPostExecute(Object obj) {

        int i = taskType;
        ContextWrapper service = context;

        switch (i) {
            default:
                // Types 1 and any other value need no follow-up; the base AsyncTask method does
                // nothing.
                super.onPostExecute(obj);
                return;

            case 2:
                // Null here means the fetch failed; it is checked below before drawing.
                List<TrackPath> tracks = (List<TrackPath>) obj;
                AppLog.logger.debug("result2: " + tracks, new Object[0]);

                // Needs a StatsActivity3 context; with no map fragment or no GoogleMap yet, the
                // tracks are dropped and not kept for a later draw.
                StatsRecordingFragment trackPlotter = ((StatsActivity3) service).mapFragment;
                if(trackPlotter != null) {
                    AppLog.logger.debug("result2: " + tracks);

                    if(trackPlotter.googleMap != null) {
                        if (tracks != null) {
                            for (TrackPath track : tracks) {
                                TrackOverlay overlay = trackPlotter.mapDataHelper;
                                GoogleMap map = trackPlotter.googleMap;
                                ArrayList points = track.points;
                                Context overlayContext = overlay.context;
                                // Color and width come from the overlay's resources; zIndex 1
                                // places each line above map shapes left at the default 0.
                                int color = overlayContext.getResources().getColor(R.color.gray2);
                                Dash dash = new Dash(30);
                                // The pattern starts with a 20-pixel gap, then a 30-pixel dash,
                                // repeating along the line.
                                List<PatternItem> pattern = Arrays.asList(new PatternItem[]{new Gap(20), dash});
                                float width = overlayContext.getResources().getDimension(R.dimen.track_map_path_width);
                                PolylineOptions options = new PolylineOptions();
                                options.addAll(points);
                                options.zIndex(1.0F);
                                options.width(width);
                                options.color(color);
                                options.pattern(pattern);
                                options.visible(true);
                                Polyline line = map.addPolyline(options);
                                // The overlay's polylines list holds each drawn line, so the
                                // overlay can still reach them after this task ends.
                                overlay.polylines.add(line);
                            }
                        }
                    }
                }
                break;

            case 0:
                Boolean boolean0 = (Boolean)obj;
                AppLog.logger.debug(">>> Stop recording task finished with result: " + boolean0, new Object[0]);
                // TRUE only when the full minute elapsed; the cast needs a
                // BluetoothAutoTrackingService context.
                if(boolean0)
                    ((BluetoothAutoTrackingService) service).stopAutoTracking();
                break;
        }

    }

}
