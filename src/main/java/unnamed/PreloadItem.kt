package unnamed

/**
 * A list row that can load its media ahead of being shown; told so with its position.
 */
interface PreloadItem {
    fun onPreLoad(position: Int) {}
}
