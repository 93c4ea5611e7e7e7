/*
 * STAND-IN part: the servlets of the stand-in server, written from the app's request-writing and
 * response-parsing code (the callers are named on each method). What is posted is stored in memory
 * and what is asked for is answered from what is stored. Reply codes: where the app compares a
 * literal, that literal (userDetails/appSettings/planUpgrade/emailPass/accountId 0 = ok, 1 =
 * error; geofences 0 = ok, 1 = error; removeAccount "ok"). Where it maps the code through ResponseCodes /
 * q1_2.a (sync, jobs, position, feedback, app events, mileage rates, GCM, share location), the raw
 * code is the item number less one, as AccountStatus and UserDetailsWorker show (0 = ok, 1 =
 * unexpected error, 6 = job deleted, 7 = job not assigned).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public final class Servlets {

    static final int OK = 0;
    static final int ERROR = 1;
    static final int JOB_DELETED = 6;
    static final int JOB_NOT_ASSIGNED = 7;
    static final int GEOFENCE_OK = 0;
    static final int EMAIL_NOT_EXISTS = 2;
    static final int EMAIL_EXISTS = 3;
    static final int WRONG_PASSWORD = 4;
    static final int ACCOUNT_ID_NOT_EXISTS = 2;
    static final int TRACK_BATCH = 50;

    static final class NotFound extends RuntimeException {
    }

    private final Geo geo;
    private final AtomicLong ids = new AtomicLong(1000);

    // Everything the app posts, by server id or by user e-mail.
    final Map<Long, JsonObject> cars = new LinkedHashMap<>();
    final Map<Long, JsonObject> tracks = new LinkedHashMap<>();
    final Map<Long, JsonObject> jobs = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, JsonObject> userDetails = new HashMap<>();
    final Map<String, String> appSettings = new HashMap<>();
    final Map<String, JsonObject> mileageSettings = new HashMap<>();
    final Map<String, Long> devices = new HashMap<>();
    final Map<Long, JsonObject> shares = new LinkedHashMap<>();
    final List<JsonObject> geofenceAlerts = new ArrayList<>();
    final List<JsonObject> geofenceRewrites = new ArrayList<>();
    final List<JsonObject> alertActions = new ArrayList<>();
    final List<JsonObject> positions = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> appEvents = new ArrayList<>();
    final List<String> remoteLogs = new ArrayList<>();

    Servlets(Geo geo) {
        this.geo = geo;
    }

    /** Answers a JSON POST by its path, whatever the host. */
    synchronized JsonObject handle(String path, JsonObject in) {
        switch (path) {
            case "/inputSync3Servlet": return inputSync(in);
            case "/jobSyncServlet": return jobSync(in);
            case "/jobInputSyncServlet": return jobInputSync(in);
            case "/geofenceSyncServlet": return geofenceSync(in);
            case "/geofenceAlertActionServlet": return store(alertActions, in, GEOFENCE_OK);
            case "/userDetailsServlet": return userDetails(in);
            case "/appSettingsSyncServlet": return appSettings(in);
            case "/positionServlet": return store(positions, in, OK);
            case "/feedbackServlet": return store(feedback, in, OK);
            case "/appEventServlet": return store(appEvents, in, OK);
            case "/planUpgradeDetailsServlet": return planUpgrade(in);
            case "/removeAccountRequest": return removeAccount(in);
            case "/mileageRatesCountryServlet": return mileageCountry(in);
            case "/mileageRatesSyncServlet": return mileageSync(in);
            case "/emailPassAuthServlet": return emailPass(in);
            case "/accountIdServlet": return accountId(in);
            case "/registrationGcmServlet": return registration(in);
            case "/shareLocationServlet": return shareLocation(in);
            case "/trackDetailServlet": return trackDetail(in);
            case "/geoApiUserServlet": return geoProxy(in);
            default:
                if (path.startsWith("/v1/")) {
                    return geo.answer(path, null);
                }
                throw new NotFound();
        }
    }

    /** GET requests (the geocoding API called directly) and the remote-log upload. */
    synchronized String handleRaw(String path, String query, String body) {
        if (path.startsWith("/v1/")) {
            return geo.answer(path, query).toString();
        }
        if (path.equals("/rl/upload")) {
            // The log library's upload format is not in the app's code: the body is kept as sent.
            remoteLogs.add(body);
            return "{}";
        }
        throw new NotFound();
    }

    // ServerSync.requestSync: "ssc" asks for cars, "sst" for tracks in [sstt, sstet], otherwise
    // the car "c", track "t" and points "tp" are stored. Replies carry code, sti and sci.
    private JsonObject inputSync(JsonObject in) {
        String ue = in.get("ue").getAsString();
        JsonObject out = reply(OK);
        out.addProperty("sti", -1L);
        out.addProperty("sci", -1L);
        if (bool(in, "ssc")) {
            JsonArray sc = new JsonArray();
            for (JsonObject car : cars.values()) {
                if (canSee(car, ue)) {
                    sc.add(car);
                }
            }
            out.add("sc", sc);
            return out;
        }
        if (bool(in, "sst")) {
            long from = in.has("sstt") ? in.get("sstt").getAsLong() : Long.MIN_VALUE;
            long to = in.has("sstet") ? in.get("sstet").getAsLong() : Long.MAX_VALUE;
            List<JsonObject> window = new ArrayList<>();
            long before = 0;
            for (JsonObject track : tracks.values()) {
                if (!canSee(cars.get(track.get("sci").getAsLong()), ue)) {
                    continue;
                }
                long start = startTime(track);
                if (start < from) {
                    before++;
                } else if (start <= to) {
                    window.add(track);
                }
            }
            window.sort(Comparator.comparingLong(Servlets::startTime));
            JsonArray st = new JsonArray();
            for (int i = 0; i < window.size() && i < TRACK_BATCH; i++) {
                st.add(window.get(i));
            }
            out.add("st", st);
            out.addProperty("stet", window.size() > TRACK_BATCH ? startTime(window.get(TRACK_BATCH)) : -1L);
            out.addProperty("stcr", before + Math.max(0, window.size() - TRACK_BATCH));
            return out;
        }
        long carId = -1;
        if (in.has("c")) {
            carId = storeCar(ue, in.getAsJsonObject("c"));
            out.addProperty("sci", carId);
        }
        Long trackId = null;
        if (in.has("t")) {
            trackId = storeTrack(in.getAsJsonObject("t"), carId);
            out.addProperty("sti", trackId);
        }
        if (in.has("tp")) {
            JsonObject tp = in.getAsJsonObject("tp");
            long target = tp.has("sti") && tracks.containsKey(tp.get("sti").getAsLong())
                    ? tp.get("sti").getAsLong() : trackId == null ? -1 : trackId;
            JsonObject track = tracks.get(target);
            if (track == null) {
                return reply(ERROR);
            }
            for (JsonElement point : tp.getAsJsonArray("tpt")) {
                track.getAsJsonArray("tpt").add(point);
            }
        }
        return out;
    }

    private long storeCar(String ue, JsonObject posted) {
        long id = posted.has("sci") ? posted.get("sci").getAsLong() : -1;
        JsonObject old = cars.get(id);
        if (old == null) {
            id = ids.incrementAndGet();
        }
        JsonObject car = posted.deepCopy();
        car.addProperty("sci", id);
        car.addProperty("oec", old == null ? ue : old.get("oec").getAsString());
        cars.put(id, car);
        return id;
    }

    private long storeTrack(JsonObject posted, long uploadedCarId) {
        long id = posted.has("sti") ? posted.get("sti").getAsLong() : -1;
        JsonObject old = tracks.get(id);
        if (bool(posted, "dtt")) {
            tracks.remove(id);
            return old == null ? -1 : id;
        }
        if (old == null) {
            id = ids.incrementAndGet();
        }
        JsonObject track = posted.deepCopy();
        track.addProperty("sti", id);
        long carId = posted.has("sci") ? posted.get("sci").getAsLong() : -1;
        track.addProperty("sci", carId == -1 ? uploadedCarId : carId);
        track.add("tpt", old == null ? new JsonArray() : old.getAsJsonArray("tpt"));
        tracks.put(id, track);
        return id;
    }

    private static boolean canSee(JsonObject car, String ue) {
        if (car == null) {
            return false;
        }
        if (ue.equals(car.get("oec").getAsString())) {
            return true;
        }
        if (car.has("stc")) {
            for (JsonElement shared : car.getAsJsonArray("stc")) {
                if (ue.equals(shared.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long startTime(JsonObject track) {
        return track.has("st") ? track.get("st").getAsLong() : 0L;
    }

    // TrackingAsyncTask: "ti" is a comma-separated list of server track ids.
    private JsonObject trackDetail(JsonObject in) {
        String ue = in.get("ue").getAsString();
        JsonArray t = new JsonArray();
        for (String id : in.get("ti").getAsString().split(",")) {
            JsonObject track = id.isBlank() ? null : tracks.get(Long.parseLong(id.trim()));
            if (track == null || !canSee(cars.get(track.get("sci").getAsLong()), ue)) {
                continue;
            }
            JsonObject detail = new JsonObject();
            detail.add("sti", track.get("sti"));
            detail.add("sci", track.get("sci"));
            detail.add("na", track.get("na"));
            detail.add("tp", track.get("tpt"));
            t.add(detail);
        }
        JsonObject out = reply(OK);
        out.add("t", t);
        return out;
    }

    // JobSyncWorker.getRemoteJobs: jobs made by or assigned to "ue", changed after "jtf".
    private JsonObject jobSync(JsonObject in) {
        String ue = in.get("ue").getAsString();
        long from = in.has("jtf") ? in.get("jtf").getAsLong() : Long.MIN_VALUE;
        JsonArray j = new JsonArray();
        for (JsonObject job : jobs.values()) {
            if (jobVisible(job, ue) && job.get("suj").getAsLong() > from) {
                JsonObject copy = job.deepCopy();
                if (!bool(in, "ujl")) {
                    copy.remove("lsj");
                }
                j.add(copy);
            }
        }
        JsonObject out = reply(OK);
        out.add("j", j);
        return out;
    }

    // JobSyncWorker.sendJob: stores "j" and its logs "lsj"; replies with the server ids and times.
    private JsonObject jobInputSync(JsonObject in) {
        String ue = in.get("ue").getAsString();
        JsonObject posted = in.getAsJsonObject("j");
        long id = posted.has("sij") ? posted.get("sij").getAsLong() : -1;
        JsonObject old = jobs.get(id);
        if (id != -1 && old == null) {
            return reply(JOB_DELETED);
        }
        if (old != null && !jobVisible(old, ue)) {
            return reply(JOB_NOT_ASSIGNED);
        }
        long now = System.currentTimeMillis();
        if (old == null) {
            id = ids.incrementAndGet();
        }
        JsonObject job = posted.deepCopy();
        job.addProperty("sij", id);
        job.addProperty("scj", old == null ? now : old.get("scj").getAsLong());
        job.addProperty("suj", now);
        if (old != null && old.has("auj")) {
            job.add("auj", old.get("auj"));
        }
        JsonArray logs = new JsonArray();
        JsonArray sjl = new JsonArray();
        if (posted.has("lsj")) {
            for (JsonElement element : posted.getAsJsonArray("lsj")) {
                JsonObject log = element.getAsJsonObject().deepCopy();
                long logId = log.has("silj") && log.get("silj").getAsLong() != -1
                        ? log.get("silj").getAsLong() : ids.incrementAndGet();
                long created = findLogCreated(old, logId, now);
                log.addProperty("silj", logId);
                log.addProperty("sclj", created);
                log.addProperty("sulj", now);
                logs.add(log);
                JsonObject ack = new JsonObject();
                ack.addProperty("sijl", logId);
                ack.addProperty("scjl", created);
                ack.addProperty("sujl", now);
                sjl.add(ack);
            }
        } else if (old != null && old.has("lsj")) {
            logs = old.getAsJsonArray("lsj");
        }
        job.add("lsj", logs);
        jobs.put(id, job);
        JsonObject out = reply(OK);
        out.addProperty("sij", id);
        out.add("scj", job.get("scj"));
        out.addProperty("suj", now);
        out.add("sjl", sjl);
        return out;
    }

    private static long findLogCreated(JsonObject job, long logId, long now) {
        if (job != null && job.has("lsj")) {
            for (JsonElement element : job.getAsJsonArray("lsj")) {
                JsonObject log = element.getAsJsonObject();
                if (log.get("silj").getAsLong() == logId) {
                    return log.get("sclj").getAsLong();
                }
            }
        }
        return now;
    }

    private static boolean jobVisible(JsonObject job, String ue) {
        return (job.has("ucj") && ue.equals(job.get("ucj").getAsString()))
                || (job.has("auj") && List.of(job.get("auj").getAsString().split(",")).contains(ue));
    }

    // GeofenceWorker.syncGeofences: the user's alerts changed after "atf" and rewrites after
    // "rtf". The app only reads them; none are made through the app: the alerts are those of
    // geofences.csv (standin.geofences), which stand for the ones a user sets on the server.
    private JsonObject geofenceSync(JsonObject in) {
        String ue = in.get("ue").getAsString();
        if (geofenceAlerts.isEmpty()) {
            loadGeofenceAlerts();
        }
        JsonObject out = reply(GEOFENCE_OK);
        out.add("a", changedSince(geofenceAlerts, ue, in, "atf", "sca", "sua"));
        out.add("r", changedSince(geofenceRewrites, ue, in, "rtf", "scr", "sur"));
        return out;
    }

    private void loadGeofenceAlerts() {
        File file = new File(System.getProperty("standin.geofences", "stubs/server/geofences.csv"));
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(";");
                JsonObject alert = new JsonObject();
                alert.addProperty("ue", f[0]);
                alert.addProperty("sia", Long.parseLong(f[1]));
                alert.addProperty("laa", Double.parseDouble(f[2]));
                alert.addProperty("loa", Double.parseDouble(f[3]));
                alert.addProperty("raa", Double.parseDouble(f[4]));
                alert.addProperty("tta", Integer.parseInt(f[5]));
                alert.addProperty("sca", Long.parseLong(f[6]));
                geofenceAlerts.add(alert);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in geofences unreadable: " + file, e);
        }
    }

    private static JsonArray changedSince(List<JsonObject> items, String ue, JsonObject in,
                                          String fromKey, String createdKey, String changedKey) {
        long from = in.has(fromKey) ? in.get(fromKey).getAsLong() : Long.MIN_VALUE;
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            long changed = item.has(changedKey) ? item.get(changedKey).getAsLong()
                    : item.get(createdKey).getAsLong();
            if (ue.equals(item.get("ue").getAsString()) && changed > from) {
                out.add(item);
            }
        }
        return out;
    }

    // UserDetailsWorker: the posted locale details are kept; the reply tells the user's plan,
    // which is the free one (no package is sold through the stand-in). Only a test's own start
    // (src/test/java) may change the reply through userDetailsAnswer.
    static java.util.function.BiConsumer<String, JsonObject> userDetailsAnswer = (ue, out) -> { };

    private JsonObject userDetails(JsonObject in) {
        String ue = in.get("ue").getAsString();
        userDetails.put(ue, in.deepCopy());
        JsonObject out = reply(OK);
        out.addProperty("ai", false);
        out.addProperty("aca", true);
        out.addProperty("eca", true);
        out.addProperty("dca", true);
        out.addProperty("ap", false);
        out.addProperty("pap", false);
        userDetailsAnswer.accept(ue, out);
        return out;
    }

    // AppSettingsWorker.syncSettings: "s" is the user's stored settings JSON text, when there is one.
    private JsonObject appSettings(JsonObject in) {
        JsonObject out = reply(OK);
        String settings = appSettings.get(in.get("ue").getAsString());
        if (settings != null) {
            out.addProperty("s", settings);
        }
        return out;
    }

    // PlanUpgradeWorker: "lu" is the pricing page for the user.
    private JsonObject planUpgrade(JsonObject in) {
        JsonObject out = reply(OK);
        out.addProperty("lu", "https://www.vehiclelog.example/pricing?ue=" + in.get("ue").getAsString());
        return out;
    }

    // RemoveAccountWorker: removes what the stand-in holds for the user; "ok" is the only success.
    private JsonObject removeAccount(JsonObject in) {
        String ue = in.get("ue").getAsString();
        cars.values().removeIf(car -> ue.equals(car.get("oec").getAsString()));
        tracks.values().removeIf(track -> !cars.containsKey(track.get("sci").getAsLong()));
        passwords.remove(ue);
        userDetails.remove(ue);
        appSettings.remove(ue);
        mileageSettings.remove(ue);
        devices.keySet().removeIf(key -> key.startsWith(ue + "\n"));
        shares.values().removeIf(share -> ue.equals(share.get("ue").getAsString()));
        JsonObject out = new JsonObject();
        out.addProperty("code", "ok");
        return out;
    }

    // MileageRatesWorker.requestCountryRates: the country's rates from mileage-rates.csv.
    private JsonObject mileageCountry(JsonObject in) {
        JsonObject out = reply(OK);
        String cc = in.has("cc") ? in.get("cc").getAsString() : "";
        JsonObject mrd = countryRates(cc);
        if (mrd != null) {
            out.add("mrd", mrd);
        }
        return out;
    }

    // MileageRatesWorker: "t" SYNC stores the setting "d"; "t" DETAILS answers it back.
    private JsonObject mileageSync(JsonObject in) {
        String ue = in.get("ue").getAsString();
        if ("SYNC".equals(in.get("t").getAsString())) {
            mileageSettings.put(ue, in.getAsJsonObject("d").deepCopy());
            return reply(OK);
        }
        JsonObject setting = mileageSettings.get(ue);
        JsonObject d = new JsonObject();
        String option = setting == null ? "not_set" : setting.get("st").getAsString();
        d.addProperty("op", option);
        if ("country".equals(option)) {
            JsonObject mrd = countryRates(setting.get("cc").getAsString());
            d.add("cc", setting.get("cc"));
            if (mrd != null) {
                JsonObject country = mrd.getAsJsonObject("cc");
                d.add("ccn", country.get("cn"));
                d.add("ccne", country.get("cnen"));
                d.add("c", country.get("dcn"));
                d.add("set", mrd.getAsJsonArray("mrr"));
            }
        } else if ("custom".equals(option)) {
            JsonObject custom = setting.getAsJsonObject("c");
            JsonObject rate = new JsonObject();
            rate.addProperty("rt", "simple");
            rate.add("r", custom.get("r"));
            if (custom.has("cur")) {
                rate.add("c", custom.get("cur"));
            }
            if (custom.has("pu")) {
                rate.add("p", custom.get("pu"));
            }
            Long effective = parseDate(custom.has("ed") ? custom.get("ed").getAsString() : null);
            if (effective != null) {
                rate.addProperty("ed", effective);
            }
            JsonArray set = new JsonArray();
            set.add(rate);
            d.add("set", set);
        }
        JsonObject out = reply(OK);
        out.add("d", d);
        return out;
    }

    private JsonObject countryRates(String cc) {
        File file = new File(System.getProperty("standin.rates", "stubs/server/mileage-rates.csv"));
        JsonObject country = null;
        JsonArray mrr = new JsonArray();
        try {
            int index = 0;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                index++;
                String[] f = line.split(";");
                if (!f[0].equalsIgnoreCase(cc)) {
                    continue;
                }
                country = new JsonObject();
                country.addProperty("cc", f[0]);
                country.addProperty("cn", f[1]);
                country.addProperty("cnen", f[2]);
                country.addProperty("dcn", f[3]);
                JsonObject rate = new JsonObject();
                rate.addProperty("mri", index);
                rate.addProperty("rt", f[6]);
                if ("simple".equals(f[6])) {
                    rate.addProperty("r", Double.parseDouble(f[7]));
                } else {
                    JsonArray tiers = new JsonArray();
                    for (String tier : f[7].split(",")) {
                        String[] rateRange = tier.split("@");
                        String[] range = rateRange[1].split("-", -1);
                        JsonObject tr = new JsonObject();
                        tr.addProperty("trr", Double.parseDouble(rateRange[0]));
                        tr.addProperty("ts", Double.parseDouble(range[0]));
                        if (!range[1].isEmpty()) {
                            tr.addProperty("te", Double.parseDouble(range[1]));
                        }
                        tiers.add(tr);
                    }
                    rate.add("tr", tiers);
                }
                rate.addProperty("p", f[4]);
                rate.addProperty("pdk", f[5]);
                rate.addProperty("u", f[8]);
                rate.addProperty("c", f[3]);
                rate.addProperty("ed", parseDate(f[9]));
                mrr.add(rate);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (country == null) {
            return null;
        }
        JsonObject mrd = new JsonObject();
        mrd.add("cc", country);
        mrd.add("mrr", mrr);
        return mrd;
    }

    private static Long parseDate(String date) {
        try {
            return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // EmailPassCheckTask: "cna" creates the account "e" with password "p", otherwise checks them.
    private JsonObject emailPass(JsonObject in) {
        String email = in.get("e").getAsString();
        String hash = sha256(email + "\n" + in.get("p").getAsString());
        String stored = passwords.get(email);
        if (bool(in, "cna")) {
            if (stored != null) {
                return reply(EMAIL_EXISTS);
            }
            passwords.put(email, hash);
            return reply(OK);
        }
        if (stored == null) {
            return reply(EMAIL_NOT_EXISTS);
        }
        return reply(stored.equals(hash) ? OK : WRONG_PASSWORD);
    }

    // TaggedAdapter.requestAccountStatus: an account id is known when it names an account the
    // stand-in holds (an e-mail account or the owner of a synced car).
    private JsonObject accountId(JsonObject in) {
        String id = in.has("ai") ? in.get("ai").getAsString() : "";
        boolean known = passwords.containsKey(id)
                || cars.values().stream().anyMatch(car -> id.equals(car.get("oec").getAsString()));
        return reply(known ? OK : ACCOUNT_ID_NOT_EXISTS);
    }

    // UserSessionManager.sendRegistrationIdToServer: "udir" is the user's device id for "ri".
    private JsonObject registration(JsonObject in) {
        String key = in.get("ue").getAsString() + "\n" + in.get("ri").getAsString();
        Long deviceId = devices.get(key);
        if (deviceId == null) {
            deviceId = in.has("udi") ? in.get("udi").getAsLong() : ids.incrementAndGet();
            devices.put(key, deviceId);
        }
        JsonObject out = reply(OK);
        out.addProperty("udir", deviceId);
        return out;
    }

    // ShareLocationLoader lists the user's running shares ("sl": idl, esl, scisl, usl). The
    // create/prolong request is written in a class not in the tree (i0_2.c): the stand-in takes
    // the server car id "scisl", the share id "idl" (-1 for a new one) and the minutes to add "d" (0 stops the share).
    private JsonObject shareLocation(JsonObject in) {
        String ue = in.get("ue").getAsString();
        long now = System.currentTimeMillis();
        if (in.has("scisl")) {
            long id = in.has("idl") ? in.get("idl").getAsLong() : -1;
            long minutes = in.get("d").getAsLong();
            JsonObject share = shares.get(id);
            if (share == null || !ue.equals(share.get("ue").getAsString())) {
                id = ids.incrementAndGet();
                share = new JsonObject();
                share.addProperty("idl", id);
                share.addProperty("ue", ue);
                share.add("scisl", in.get("scisl"));
                share.addProperty("esl", now);
                share.addProperty("usl", "https://www.tracker.example/shareLocation?id=" + id);
                shares.put(id, share);
            }
            long from = Math.max(now, share.get("esl").getAsLong());
            share.addProperty("esl", minutes == 0 ? now : from + minutes * 60L * 1000L);
        }
        JsonArray sl = new JsonArray();
        for (JsonObject share : shares.values()) {
            if (ue.equals(share.get("ue").getAsString()) && share.get("esl").getAsLong() > now) {
                sl.add(share);
            }
        }
        JsonObject out = reply(OK);
        out.add("sl", sl);
        return out;
    }

    // GeoapifyService.requestProxy: "p" is the Geoapify path and query; the answer is under "gd".
    private JsonObject geoProxy(JsonObject in) {
        String p = in.get("p").getAsString();
        int q = p.indexOf('?');
        JsonObject gd = geo.answer(q < 0 ? p : p.substring(0, q), q < 0 ? null : p.substring(q + 1));
        JsonObject out = reply(OK);
        out.add("gd", gd);
        return out;
    }

    private static JsonObject store(List<JsonObject> list, JsonObject in, int code) {
        JsonObject copy = in.deepCopy();
        copy.addProperty("received", System.currentTimeMillis());
        list.add(copy);
        return reply(code);
    }

    private static JsonObject reply(int code) {
        JsonObject out = new JsonObject();
        out.add("code", new JsonPrimitive(code));
        return out;
    }

    private static boolean bool(JsonObject in, String key) {
        return in.has(key) && in.get(key).getAsBoolean();
    }

    private static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
