package json;

import com.google.gson.Gson;

/**
 * The app's JSON mapping of its own objects (user details, mileage-rate details, driving-assistant
 * alerts stored in waypoints): fields by name through Gson, the class given first.
 */
public class JsonConverter {

    private final Gson gson = new Gson();

    /** Null or empty JSON gives null; malformed JSON throws com.google.gson.JsonSyntaxException. */
    public <T> T fromJson(Class<T> type, String json) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
