package unnamed

/** A plain text share. */
class TextMedia(val text: String?) : ShareMedia
