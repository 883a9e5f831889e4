/*
 * A lookup contract in which class queries take a Request (class id, optional earlier class-file
 * bytes, optional outer class) and package queries take a zm3; all three return nullable results.
 */
package unnamed

interface KotlinClassFinder {
    fun findKotlinClass(request: Request): sj3?

    fun findPackage(packageFqName: zm3): gk3?

    fun findClassNames(packageFqName: zm3): Set<String>?

    data class Request(
        val classId: ym3,
        val previouslyFoundClassFileContent: ByteArray? = null,
        val outerClass: sj3? = null,
    )
}
