package cn.melbezo.frodo.insight

/**
 * The global parameters the monitoring SDK sends with every report: device id, user id, OAID.
 */
enum class InsightHeader {
    Did,
    UserId,
    Oaid,
}
