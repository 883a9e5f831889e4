package unnamed

/**
 * Loads a native library by its short name, for hosts that ship or unpack their libraries
 * themselves.
 */
interface LibLoader {
    fun load(name: String)
}
