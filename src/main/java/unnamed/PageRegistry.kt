package unnamed

/**
 * The names of the pages that have registered themselves since the app started, in the order they
 * first did.
 */
class PageRegistry {

    fun register(page: SearchPage) {
        synchronized(pages) { pages.add(page.name) }
    }

    companion object {
        val pages = LinkedHashSet<String>()
    }
}
