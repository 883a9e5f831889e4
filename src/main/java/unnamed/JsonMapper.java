package unnamed;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * JSON for the whole app: entities to and from strings with Gson (their @SerializedName names;
 * a field whose @Expose turns serialize or deserialize off is left out that way; an org.json
 * field is read and written as the JSON it holds), and org.json objects for the API's bodies.
 */
public final class JsonMapper {

    private static final Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExposeExclusion(true))
            .addDeserializationExclusionStrategy(new ExposeExclusion(false))
            .registerTypeAdapter(JSONObject.class, (JsonSerializer<JSONObject>) (src, type, context) ->
                    JsonParser.parseString(src.toString()))
            .registerTypeAdapter(JSONObject.class, (JsonDeserializer<JSONObject>) (json, type, context) -> {
                try {
                    return new JSONObject(json.toString());
                } catch (JSONException e) {
                    throw new JsonParseException(e);
                }
            })
            .create();

    private JsonMapper() {
    }

    private static final class ExposeExclusion implements ExclusionStrategy {
        private final boolean serialize;

        ExposeExclusion(boolean serialize) {
            this.serialize = serialize;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose expose = f.getAnnotation(Expose.class);
            return expose != null && !(serialize ? expose.serialize() : expose.deserialize());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * A JSON string for any value; org.json values are written as they are.
     */
    public static String toJson(Object value) {
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return gson.toJson(value);
    }

    /**
     * An object of the given class from a JSON string, an org.json value, a Gson tree or another
     * object of the same shape; null when the source is null, empty or not of that shape.
     */
    public static <T> T fromJson(Object source, Class<T> cls) {
        try {
            if (source == null || "".equals(source)) {
                return null;
            } else if (source instanceof String) {
                return gson.fromJson((String) source, cls);
            } else if (source instanceof JSONObject || source instanceof JSONArray) {
                return gson.fromJson(source.toString(), cls);
            } else if (source instanceof JsonElement) {
                return gson.fromJson((JsonElement) source, cls);
            }
            return gson.fromJson(gson.toJsonTree(source), cls);
        } catch (Exception e) {
            Logger.error("JsonMapper", e);
            return null;
        }
    }

    /**
     * A list of the given class from a JSON array string; empty when it does not parse.
     */
    public static <T> List<T> parseList(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
            return list == null ? Collections.<T>emptyList() : list;
        } catch (Exception e) {
            Logger.error("JsonMapper", e);
            return Collections.emptyList();
        }
    }

    /**
     * A JSONObject from a JSON string; null when it is null or does not parse.
     */
    public static JSONObject parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A JSONObject from a JSON string, an entity or a map; an empty one when it does not convert.
     */
    public static JSONObject toJsonObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        JSONObject json = value == null ? null : parse(value instanceof String ? (String) value : toJson(value));
        return json == null ? new JSONObject() : json;
    }

    public static JSONObject copyObject(JSONObject value) {
        return toJsonObject(value.toString());
    }
}
