package unnamed

/** Action names of the babies page's stat reports. */
object ActionNames {
    fun viewAction() = "enter"
    fun skipAction() = "skip"
}
