/*
 * Orders panel event responses by their event field, largest first.
 */
package unnamed

import com.beldevo.tyco.data.response.PanelEventResponse

class EventTimeComparator : Comparator<PanelEventResponse> {
    override fun compare(o1: PanelEventResponse, o2: PanelEventResponse): Int {
        return compareValues(o2.event, o1.event)
    }
}
