package unnamed

/** Base of the label adapters: a ClickableAdapter whose items can also report a delete tap. */
abstract class BaseLabelAdapter : ClickableAdapter() {

    interface OnItemDeleteListener {
        fun onItemDelete(position: Int)
    }

    /** Read when a delete is tapped; nothing happens while it is null. */
    var onItemDeleteListener: OnItemDeleteListener? = null
}
