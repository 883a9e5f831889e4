/*
 * Extends ck3 and lk3 with a read-only list of mk3 members.
 */
package unnamed

interface DeclarationScope : ck3, lk3 {
    val members: List<mk3>
}
