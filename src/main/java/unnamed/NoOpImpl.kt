package unnamed

/**
 * TaskHandle that holds nothing: its size is always zero and release does nothing. A shared
 * INSTANCE is available.
 */
class NoOpImpl : TaskHandle{

    override fun size(): Int {
        return 0
    }

    override fun release() {
        // nothing to release
    }

    companion object {
        @JvmField
        val SIZE = 0

        @JvmField
        val INSTANCE = NoOpImpl()
    }

}
