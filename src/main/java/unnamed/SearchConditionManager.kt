package unnamed

/**
 * The conditions of the event search being edited: the target types ("male,female", "car",
 * "motor"), the attribute values of each target, the plate colours, and the kind of search
 * (2 person, 3 vehicle, 4 combined) they were set for.
 */
object SearchConditionManager {
    private val targetTypes = ArrayList<String>()
    private val targetList = ArrayList<String>()
    private val personList = ArrayList<ConditionItem>()
    private val carList = ArrayList<ConditionItem>()
    private val motorList = ArrayList<ConditionItem>()
    private var plateCount = 0
    private var selectedPlateCount = 0
    private var searchType = 0

    fun getTargetTypes(): MutableList<String> = targetTypes
    fun getTargetList(): MutableList<String> = targetList
    fun getPersonList(): MutableList<ConditionItem> = personList
    fun getCarList(): MutableList<ConditionItem> = carList
    fun getMotorList(): MutableList<ConditionItem> = motorList
    fun getPlateCount(): Int = plateCount
    fun getSelectedPlateCount(): Int = selectedPlateCount

    fun setPlateCounts(count: Int, selected: Int) {
        plateCount = count
        selectedPlateCount = selected
    }

    fun getSearchType(): Int = searchType

    fun saveSearchType(type: Int) {
        searchType = type
    }

    /** Back to a new search: every condition cleared. */
    fun resetConditions() {
        targetTypes.clear()
        targetList.clear()
        personList.clear()
        carList.clear()
        motorList.clear()
        plateCount = 0
        selectedPlateCount = 0
    }
}
