/*
 * Represents a package that holds nothing: sub-package, class and annotation queries return empty
 * lists, classifier lookup returns null, and its identity rests only on fqName.
 */
package unnamed

/**
 * Package view without sub-packages, classes or annotations.
 */
class EmptyPackageView(@JvmField val fqName: AnnotationName) : ReflectElement(), JavaPackageView {

    override fun getFqName() = fqName

    override fun getSubPackages(): Collection<JavaPackageView> = emptyList()

    /**
     * The filter is ignored; the result is always empty.
     */
    override fun getContributedClasses(
        nameFilter: Function1<Name, Boolean>
    ): Collection<ClassKind> = emptyList()

    override fun getAnnotations(): List<AnnotationElement> = emptyList()

    override fun isEmpty() = true

    override fun toString() = "${this::class.java.name}: $fqName"

    /**
     * Views are equal only when both are EmptyPackageView with equal fqName, and hashCode uses
     * that same field, so equal views hash alike in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        return other is EmptyPackageView && fqName == other.fqName
    }

    override fun hashCode() = fqName.hashCode()

    override fun getClassifier(fqName: AnnotationName): AnnotationElement? = null

}
