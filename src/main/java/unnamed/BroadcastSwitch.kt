package unnamed

/**
 * Whether VideoCacheModule registers its broadcast listener; off unless turned on for the process.
 */
object BroadcastSwitch {

    @Volatile
    var enabled = false

    fun isEnabled(): Boolean = enabled
}
