package stubs.server;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reaches the stand-in server the way the app does, under Robolectric: OkHttp to the placeholder
 * host (mapped to loopback by jdk.net.hosts.file, trusted through javax.net.ssl.trustStore), the
 * JSON the app writes, gzip-marked as ServerSync sends it.
 *
 * The round trip through the app's own sync code (ServerSync) is in app.sync.ServerSyncTest;
 * through SyncWorker2 once it compiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInServerTest {

    private static StandInProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInProcess.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static JSONObject post(String url, JSONObject json) throws IOException, org.json.JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.toString().getBytes("UTF-8"));
        }
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .header("Accept-Encoding", "gzip")
                .post(RequestBody.create(bytes.toByteArray(), MediaType.parse("text/x-markdown; charset=utf-8")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    @Test
    public void syncStoresAndReturnsTrack() throws Exception {
        String url = "https://www.tracksync.example/inputSync3Servlet";
        JSONObject car = new JSONObject().put("nc", "Skoda").put("dc", "Octavia").put("cc", 2019);
        JSONObject track = new JSONObject().put("na", "To work").put("ca", 1).put("st", 5000L).put("td", 1200.0);
        JSONObject points = new JSONObject().put("tpt", new JSONArray()
                .put(new JSONObject().put("t", 5000L).put("la", 48.1).put("lo", 17.1).put("s", 10.0).put("ac", 5.0).put("a", 140.0))
                .put(new JSONObject().put("t", 6000L).put("la", 48.2).put("lo", 17.2).put("s", 12.0).put("ac", 5.0).put("a", 141.0)));
        JSONObject upload = post(url, new JSONObject().put("ue", "a@b.example").put("vc", "9343370")
                .put("ssc", false).put("sst", false).put("c", car).put("t", track).put("tp", points));
        assertEquals(0, upload.getInt("code"));

        JSONObject cars = post(url, new JSONObject().put("ue", "a@b.example").put("ssc", true).put("sst", false));
        assertEquals(upload.getLong("sci"), cars.getJSONArray("sc").getJSONObject(0).getLong("sci"));

        JSONObject tracks = post(url, new JSONObject().put("ue", "a@b.example").put("ssc", false).put("sst", true)
                .put("sstt", 0L).put("sstet", 10000L));
        JSONObject back = tracks.getJSONArray("st").getJSONObject(0);
        assertEquals(upload.getLong("sti"), back.getLong("sti"));
        assertEquals("To work", back.getString("na"));
        assertEquals(2, back.getJSONArray("tpt").length());
        assertEquals(0L, tracks.getLong("stcr"));
    }

    @Test
    public void geocodesAndRoutesThroughProxy() throws Exception {
        String url = "https://www.route-proxy.example/geoApiUserServlet?mctKey=YOUR_MCT_KEY";
        JSONObject found = post(url, new JSONObject().put("p", "/v1/geocode/autocomplete?text=eiffel%20tow&format=json&limit=5"));
        JSONObject place = found.getJSONObject("gd").getJSONArray("results").getJSONObject(0);
        assertEquals(48.85837, place.getDouble("lat"), 1e-6);

        JSONObject route = post(url, new JSONObject().put("p",
                "/v1/routing?waypoints=lonlat%3A2.294481%2C48.85837%7Clonlat%3A2.355323%2C48.880931&mode=drive&format=json"));
        double distance = route.getJSONObject("gd").getJSONArray("results").getJSONObject(0).getDouble("distance");
        assertEquals(5000, distance, 500);
    }
}
