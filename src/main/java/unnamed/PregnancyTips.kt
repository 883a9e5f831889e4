package unnamed

import com.google.gson.annotations.SerializedName

/**
 * 孕期提示信息
 */
open class PregnancyTips(
    @SerializedName("stage")
    val stage: String = "",

    /**
     * 当前日期
     */
    @SerializedName("cur_date")
    val curDate: String = "",

    /**
     * 预产期
     */
    @SerializedName("edc")
    val edc: String = "",

    /**
     * 宝宝信息
     */
    @SerializedName("baby_info")
    val babyInfo: String = "",

    /**
     * tips内容
     */
    @SerializedName("tips")
    val tips: String = "",

    /**
     * 跳转url
     */
    @SerializedName("target_url")
    val targetUrl: String = "",

    /**
     * tips 跳转标题
     */
    @SerializedName("target_title")
    val targetTitle: String = "",

    @SerializedName("embryo_img")
    val embryoImg: String = "",

    @SerializedName("tips_type")
    val tipsType: Int = -1,
)
