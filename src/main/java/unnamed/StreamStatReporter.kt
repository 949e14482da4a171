/*
 * report builds one JSON object of the costs, keeps it as last and logs it; getInstance returns
 * the single shared reporter.
 */
package unnamed

import com.google.gson.JsonObject

/** Keeps and logs the cost of opening live streams (connect, login, first data, decode, draw). */
class StreamStatReporter {
    /**
     * Replaced by each report and null until the first; only report can set it.
     */
    var last: JsonObject? = null
        private set

    fun report(cid: String?, connCost: Int, loginCost: Int, streamCost: Int, decodeCost: Int, renderCost: Int) {
        last = JsonObject().apply {
            addProperty("cid", cid)
            addProperty("connCost", connCost)
            addProperty("loginCost", loginCost)
            addProperty("streamCost", streamCost)
            addProperty("decodeCost", decodeCost)
            addProperty("renderCost", renderCost)
        }
        AppLog.info("StreamStat", last.toString())
    }

    companion object {
        private val instance = StreamStatReporter()

        fun getInstance(): StreamStatReporter = instance
    }
}
