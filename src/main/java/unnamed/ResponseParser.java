/*
 * Turns a cloud reply string into an ApiResponse. The JSON must be an object with a code field,
 * and msg and data are optional. Any exception while reading it, such as malformed JSON or a
 * non-numeric code, is logged and gives null, so callers treat null as an unreadable reply.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/** Reads a cloud reply; its data as dataType. Null when the reply is not such an object. */
public class ResponseParser {
    public static <T> ApiResponse<T> parse(String json, Type dataType) {
        JsonObject reply;
        try {
            JsonElement element = json == null ? null : JsonParser.parseString(json);
            reply = element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
            if (reply == null || !reply.has("code")) {
                return null;
            }
            ApiResponse<T> response = new ApiResponse<>();
            response.code = reply.get("code").getAsInt();
            JsonElement msg = reply.get("msg");
            response.msg = msg != null && msg.isJsonPrimitive() ? msg.getAsString() : "";
            JsonElement data = reply.get("data");
            if (data != null && !data.isJsonNull()) {
                // When dataType is String, object or array data keeps its raw JSON text, so
                // {"a":1} stays that string; other data goes through JsonUtils.
                response.data = dataType == String.class && !data.isJsonPrimitive()
                        ? (T) data.toString() : JsonUtils.fromJson(data.toString(), dataType);
            }
            return response;
        } catch (RuntimeException e) {
            AppLog.e("ResponseParser", "bad reply: " + json);
            return null;
        }
    }
}
