/*
 * STAND-IN part: the geocoding/routing service of the stand-in server. Search and autocomplete
 * are answered from the places file it ships (stubs/server/places.csv). A route is computed from
 * the waypoints it is given: great-circle distance between them, a straight line of points between
 * them, and a duration at a fixed average speed of 50 km/h. There is no road network and no
 * elevation.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Geo {

    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double AVERAGE_SPEED_MS = 50.0 / 3.6;
    private static final double POINT_STEP_M = 1000.0;

    private static final class Place {
        String name;
        String street;
        String city;
        String postcode;
        String country;
        double lat;
        double lon;

        String formatted() {
            return name + ", " + street + ", " + postcode + " " + city + ", " + country;
        }
    }

    private final List<Place> places = new ArrayList<>();

    Geo(File placesFile) {
        try {
            for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(";");
                Place place = new Place();
                place.name = f[0];
                place.street = f[1];
                place.city = f[2];
                place.postcode = f[3];
                place.country = f[4];
                place.lat = Double.parseDouble(f[5]);
                place.lon = Double.parseDouble(f[6]);
                places.add(place);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Answers a Geoapify path with its query, e.g. "/v1/geocode/search?text=a&limit=1". */
    JsonObject answer(String path, String query) {
        Map<String, String> params = parseQuery(query);
        switch (path) {
            case "/v1/geocode/search":
                return results(find(params.getOrDefault("text", ""), false), limit(params));
            case "/v1/geocode/autocomplete":
                return results(find(params.getOrDefault("text", ""), true), limit(params));
            case "/v1/routing":
                return route(params.getOrDefault("waypoints", ""));
            default:
                throw new Servlets.NotFound();
        }
    }

    /** Places whose text holds every word of the query; with prefix, the last word may be begun. */
    private List<Place> find(String text, boolean prefix) {
        // A place is found only when its formatted text holds each query word whole, or, for
        // autocomplete, the last word as a prefix. A misspelt or abbreviated word therefore finds
        // nothing here, whereas Geoapify's geocoder also answers such free-form input with its
        // closest matches.
        String[] words = text.toLowerCase(Locale.ROOT).split("[\\s,]+");
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            String haystack = place.formatted().toLowerCase(Locale.ROOT);
            List<String> placeWords = List.of(haystack.split("[\\s,]+"));
            boolean all = true;
            for (int i = 0; i < words.length && all; i++) {
                String word = words[i];
                if (word.isEmpty()) {
                    continue;
                }
                if (prefix && i == words.length - 1) {
                    all = placeWords.stream().anyMatch(w -> w.startsWith(word));
                } else {
                    all = placeWords.contains(word);
                }
            }
            if (all) {
                found.add(place);
            }
        }
        return found;
    }

    private static JsonObject results(List<Place> found, int limit) {
        JsonArray results = new JsonArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            Place place = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("name", place.name);
            item.addProperty("street", place.street);
            item.addProperty("city", place.city);
            item.addProperty("postcode", place.postcode);
            item.addProperty("country", place.country);
            item.addProperty("lat", place.lat);
            item.addProperty("lon", place.lon);
            item.addProperty("address_line1", place.name);
            item.addProperty("address_line2", place.street + ", " + place.postcode + " " + place.city
                    + ", " + place.country);
            item.addProperty("formatted", place.formatted());
            results.add(item);
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        return root;
    }

    /** waypoints: "lonlat:LON,LAT|lonlat:LON,LAT|..." as GeoapifyService.fetchRoute writes them. */
    private static JsonObject route(String waypoints) {
        List<double[]> points = new ArrayList<>();
        for (String waypoint : waypoints.split("\\|")) {
            String[] lonLat = waypoint.replace("lonlat:", "").split(",");
            if (lonLat.length == 2) {
                points.add(new double[] {Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])});
            }
        }
        if (points.size() < 2) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "At least two waypoints are needed");
            return error;
        }
        JsonArray geometry = new JsonArray();
        JsonArray legs = new JsonArray();
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            double[] from = points.get(i - 1);
            double[] to = points.get(i);
            double distance = distance(from[0], from[1], to[0], to[1]);
            int steps = Math.max(1, (int) Math.ceil(distance / POINT_STEP_M));
            JsonArray line = new JsonArray();
            for (int s = 0; s <= steps; s++) {
                double f = (double) s / steps;
                JsonObject point = new JsonObject();
                point.addProperty("lat", from[0] + (to[0] - from[0]) * f);
                point.addProperty("lon", from[1] + (to[1] - from[1]) * f);
                line.add(point);
            }
            geometry.add(line);
            // Each leg holds only its distance and time, without the list of steps that Geoapify's
            // routing legs carry.
            JsonObject leg = new JsonObject();
            leg.addProperty("distance", distance);
            leg.addProperty("time", distance / AVERAGE_SPEED_MS);
            legs.add(leg);
            total += distance;
        }
        JsonObject route = new JsonObject();
        route.addProperty("mode", "drive");
        route.addProperty("distance", total);
        route.addProperty("distance_units", "meters");
        route.addProperty("time", total / AVERAGE_SPEED_MS);
        route.add("legs", legs);
        route.add("geometry", geometry);
        JsonArray results = new JsonArray();
        results.add(route);
        JsonObject root = new JsonObject();
        root.add("results", results);
        return root;
    }

    /** Great-circle (haversine) distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }

    private static int limit(Map<String, String> params) {
        return Integer.parseInt(params.getOrDefault("limit", "5"));
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
