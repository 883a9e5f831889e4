package unnamed

/** Receives the item picked in a selection sheet (a location, or a topic in the publish flow). */
interface LocationSelectListener<T> {
    fun onLocationSelected(item: T)
}
