/*
 * A Gson-filled record whose private fields are set only by deserialisation; only the assess
 * count, read from asses_cnt, is exposed, defaulting to 0.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class WaterRecord {
    @SerializedName("id")
    private var id = 0L

    @SerializedName("role")
    private var role = 0

    @SerializedName("water_id")
    private var waterId = 0L

    @SerializedName("asses_cnt")
    private var assessCnt = 0

    @SerializedName("ct")
    private var ct = 0L

    fun getAssessCnt(): Int {
        return assessCnt
    }
}
