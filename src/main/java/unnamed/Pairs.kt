package unnamed

/**
 * Builds a Pair from two values of any types.
 */
fun <A, B> pairOf(first: A, second: B): Pair<A, B> = Pair(first, second)
