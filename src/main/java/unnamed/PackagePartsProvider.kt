/*
 * Maps a package name to a list of strings; the empty provider always returns an empty list.
 */
package unnamed

interface PackagePartsProvider {
    fun getPackageParts(packageFqName: String): List<String>

    object EmptyPackagePartsProvider : PackagePartsProvider {
        override fun getPackageParts(packageFqName: String): List<String> = emptyList()
    }
}
