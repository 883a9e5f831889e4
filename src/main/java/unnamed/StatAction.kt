package unnamed

/** Action names of the voice verification page's stat reports. */
object StatAction {
    fun press() = "press"
    fun click() = "click"
}
