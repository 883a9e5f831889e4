package unnamed

/**
 * Adds the emoji_font key when first used. register schedules PrepareFontTask with the argument
 * 30, then installs the bad-MD5 callback.
 */
object EmojiFontManager : ResourceKeys() {

    @JvmField
    val callback: BadMd5Listener = FontFileCallback

    fun register() {
        schedule(PrepareFontTask, 30)
        addCallback(callback)
    }

    init {
        keys.add("emoji_font")
    }

}
