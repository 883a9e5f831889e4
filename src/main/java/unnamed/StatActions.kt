package unnamed

/** Action names of the onboarding pages' stat reports, grouped by page kind. */
object StatActions {
    val main = Main

    object Main {
        fun enter() = "enter"
        fun click() = "click"
    }
}
