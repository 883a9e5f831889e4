/*
 * Defers building the annotation list to a lazy value from the storage manager. isEmpty and
 * iterator read that list, while the find and has lookups are left to the Annotations defaults.
 */
package unnamed

open class LazyAnnotations(
    storageManager: StorageManager,
    compute: Function0<List<AnnotationDescriptor>>
) :
    Annotations {

    private val lazyAnnotations = storageManager.createLazyValue(compute)

    val annotations: List<AnnotationDescriptor> by lazyAnnotations

    override fun findAnnotation(descriptor: ClassDescriptor3): AnnotationDescriptor? {
        return super.findAnnotation(descriptor)
    }

    override fun hasAnnotation(descriptor: ClassDescriptor3): Boolean {
        return super.hasAnnotation(descriptor)
    }

    override fun isEmpty(): Boolean {
        return annotations.isEmpty()
    }

    override fun iterator(): Iterator<AnnotationDescriptor> {
        return annotations.iterator()
    }
}
