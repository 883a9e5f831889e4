package unnamed

/** Button names of the stage choice's stat reports (MainActionViewModel.pageState). */
class MainActions {
    companion object {
        fun pregnancyAction() = "pregnant"
        fun mamaAction() = "baby"
        fun finishAction() = "finish"
    }
}
