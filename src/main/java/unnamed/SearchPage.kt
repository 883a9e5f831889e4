package unnamed

/**
 * The search screen as a registered page.
 */
class SearchPage {
    val name: String = "search"
}
