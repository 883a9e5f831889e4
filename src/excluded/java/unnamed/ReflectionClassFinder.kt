/*
 * Answers Kotlin class lookups by loading classes through the given ClassLoader and reads package
 * resources through a ResourceLoader. Both lookup methods turn their input into a class-name
 * string and pass it to findClassByName.
 */
package unnamed

import java.io.InputStream

class ReflectionClassFinder(@JvmField val classLoader: ClassLoader) : KotlinClassLookup {
    @JvmField
    val resourceLoader = ResourceLoader()

    override fun findKotlinClass(javaClass: ClassKind): KotlinClassLookup.LookupResult? {
        // A null name from e() ends the lookup with null.
        val name = javaClass.e()?.asString() ?: return null
        return findClassByName(name)
    }

    override fun lookupClass(classId: ClassId): KotlinClassLookup.LookupResult? {
        return findClassByName(ClassIdMapper.toClassName(classId))
    }

    override fun openPackageResource(packageFqName: AnnotationName): InputStream? {
        // Packages outside ResourcePackages.ROOT return null without using the loader.
        if (!packageFqName.startsWith(ResourcePackages.ROOT)) {
            return null
        }
        return resourceLoader.load(ResourcePaths.INSTANCE.pathOf(packageFqName))
    }

    fun findClassByName(name: String): KotlinClassLookup.LookupResult? {
        val klass = loadClassOrNull(classLoader, name) ?: return null
        // Returns null when the class cannot be loaded or when the factory produces no header.
        val header = ReflectedKotlinClass.Factory.create(klass) ?: return null
        return KotlinClassLookup.LookupResult.Found(header)
    }
}
