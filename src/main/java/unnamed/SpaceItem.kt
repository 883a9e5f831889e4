package unnamed

/** A blank spacer row of the given height in pixels. */
class SpaceItem(val height: Int)
