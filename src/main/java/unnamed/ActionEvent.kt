package unnamed

/** Button names of the life-stage page's stat reports (MainActionViewModel.pageState). */
object ActionEvent {
    fun stage2TabClick() = "pregnant"
    fun stage3TabClick() = "baby"
    fun finishClick() = "finish"
    fun babyBirthClick() = "baby-birthday"
    fun dueDateClick() = "due-date"
    fun loginClick() = "login"
    fun calculateDueDateClick() = "calculate"
    fun dueDateSelected() = "due-date-selected"
    fun skipClick() = "skip"
    fun babyBirthSelected() = "baby-birthday-selected"
}
