package unnamed

/**
 * The row that ends the bible list.
 */
class BibleEndMarker
