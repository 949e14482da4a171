package unnamed

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * Why a panel cloud call failed: the cloud's error code and message (from its error body
 * {"error_code": n, "error_message": "..."}), or the HTTP status, or -1 and the exception's text when
 * no answer came; log holds the answer or exception as received.
 */
class ApiException(val code: Int, val msg: String, val log: String) : Exception(msg) {
    companion object {
        fun of(e: Throwable): ApiException {
            if (e is ApiException) {
                return e
            }
            if (e !is HttpException) {
                return ApiException(-1, e.message ?: e.javaClass.simpleName, e.toString())
            }
            val body = e.response()?.errorBody()?.string().orEmpty()
            val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            val code = json?.get("error_code")?.takeUnless { it.isJsonNull }?.asInt ?: e.code()
            val msg = json?.get("error_message")?.takeUnless { it.isJsonNull }?.asString ?: e.message()
            return ApiException(code, msg, body)
        }
    }
}
