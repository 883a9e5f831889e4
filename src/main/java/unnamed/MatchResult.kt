/*
 * Match result; each read of destructured wraps this match in a new Destructured.
 */
package unnamed

interface MatchResult  {

    class Destructured(val match: MatchResult)

    val destructured: Destructured
        get() = Destructured(this)

    val groupValues: List<String>

    val range: IntRange

    fun next(): MatchResult?
}
