/*
 * Defines a package visibility that ranks above private visibilities and below all others.
 */
package unnamed

object PackageVisibility : VisibilityKind("package", false) {

    /**
     * Returns 0 for itself, 1 when the other kind is private and -1 for anything else.
     */
    override fun compareTo(visibility: VisibilityKind): Int? {
        if (this === visibility) return 0
        if (VisibilityKinds.isPrivate(visibility)) return 1
        return -1
    }

    override fun getDisplayName(): String {
        return "public/*package*/"
    }

    override fun normalize(): VisibilityKind {
        return VisibilityKinds.Protected
    }
}
