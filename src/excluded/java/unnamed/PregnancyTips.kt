package unnamed

/**
 * 孕期提示信息
 */
open class PregnancyTips(
    @pt1("stage")
    val stage: String = "",

    /**
     * 当前日期
     */
    @pt1("cur_date")
    val curDate: String = "",

    /**
     * 预产期
     */
    @pt1("edc")
    val edc: String = "",

    /**
     * 宝宝信息
     */
    @pt1("baby_info")
    val babyInfo: String = "",

    /**
     * tips内容
     */
    @pt1("tips")
    val tips: String = "",

    /**
     * 跳转url
     */
    @pt1("target_url")
    val targetUrl: String = "",

    /**
     * tips 跳转标题
     */
    @pt1("target_title")
    val targetTitle: String = "",

    @pt1("embryo_img")
    val embryoImg: String = "",

    @pt1("tips_type")
    val tipsType: Int = -1,
)
