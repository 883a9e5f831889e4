package unnamed

/**
 * Told when a {@link ReviewSheetView} opens and when it is dismissed.
 */
interface SheetListener {
    fun onShow()
    fun onDismiss()
}
