package cn.melbezo.frodo.insight

/**
 * The kinds of records the monitoring SDK stores, which their ids are generated for.
 */
enum class InsightKey {
    CRASH,
    VIDEO,
}
