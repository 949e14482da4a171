package unnamed

import com.beldevo.configure.ComboItem

/** The attribute filter of an event search, as the device takes it. */
class EventAttributeUtil {
    companion object {
        /** "plate=<plate>;plateColor=<checked colour keys joined by ,>"; parts without a value are left out. */
        @JvmStatic
        fun buildMessage(plate: String?, plateColors: List<ComboItem>?): String {
            val parts = ArrayList<String>()
            if (!plate.isNullOrBlank()) {
                parts.add("plate=" + plate.trim())
            }
            val colors = plateColors?.filter { it.bchecked }?.map { it.iStrOtherValue } ?: emptyList()
            if (colors.isNotEmpty() && colors.size != plateColors?.size) {
                parts.add("plateColor=" + colors.joinToString(","))
            }
            return parts.joinToString(";")
        }
    }
}
