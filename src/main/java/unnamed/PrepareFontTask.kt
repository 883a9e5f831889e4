package unnamed

/**
 * Runnable that asks for the emoji_font resource to be prepared and hands the results to a new
 * FontLoadCallback.
 */
object PrepareFontTask : Runnable {

    override fun run() {
        ResourceKeys.prepare("emoji_font", FontLoadCallback())
    }

}
