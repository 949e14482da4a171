package unnamed

/**
 * A period a picker offers: its label and its number of days.
 */
data class DateOption(val label: String, val days: Int) {
    override fun toString(): String = label
}
