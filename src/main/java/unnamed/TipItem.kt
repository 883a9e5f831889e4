package unnamed

/**
 * The tip row shown in a message list that has nothing to show; a null or empty text keeps the
 * layout's default message.
 */
class TipItem {
    var text: String? = null
}
