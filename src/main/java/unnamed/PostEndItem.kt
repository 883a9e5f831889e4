package unnamed

/**
 * The end row appended after a post list's last page (PostEndViewHolder).
 */
class PostEndItem
