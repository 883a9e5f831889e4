package unnamed

/** The "add media" cell at the end of the publish gallery. */
class GalleryAddItem
