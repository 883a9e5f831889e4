package unnamed

/**
 * There are no setters; only assessCnt is readable from outside.
 */
class WaterRecord {
    @pt1("id")
    private var id = 0L

    @pt1("role")
    private var role = 0

    @pt1("water_id")
    private var waterId = 0L

    @pt1("asses_cnt")
    private var assessCnt = 0

    @pt1("ct")
    private var ct = 0L

    fun getAssessCnt(): Int {
        return assessCnt
    }
}
