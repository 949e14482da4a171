package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Gson helpers: a malformed or empty text gives null instead of an exception.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** The list a JSON array holds, with elements of cls; null when the text is not one. */
    public static <T> java.util.List<T> parseArray(String json, Class<T> cls) {
        return json == null ? null : fromJson(json, com.google.gson.reflect.TypeToken.getParameterized(java.util.ArrayList.class, cls).getType());
    }
}
