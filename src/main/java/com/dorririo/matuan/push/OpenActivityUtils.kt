/*
 * Maps the integer activity-type codes to named enum constants and back, with kNone as the
 * fallback.
 */
package com.dorririo.matuan.push

object OpenActivityUtils {

    val activityTypeKey = "ActivityType"

    enum class ActivityType(private val value: Int) {
        kNone(-1),                  //默认值
        kActivityPostDetail(1),
        kActivityTopicDetail(3),
        kActivityUgcVideoDetail(4),
        kInnerCommentDetail(5),
        kActivityMyDownloadApk(7),
        kActivityPrize(8),          //抽奖
        kActivityGame(9),           //games
        kRouter(10),                //router
        kChatPush(11);              //私信

        /**
         * 转换成int
         */
        fun toInt(): Int = value

        companion object {
            /**
             * Scans the constants in declaration order for a matching code. The codes skip some
             * numbers, so 2 or 6 return kNone, while 9 returns kActivityGame.
             */
            fun fromInt(type: Int): ActivityType {
                for (activityType in ActivityType.values()) {
                    if (activityType.toInt() == type) {
                        return activityType;
                    }
                }
                return kNone;
            }
        }
    }
}
