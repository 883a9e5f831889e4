/*
 * Read-only collection of annotation descriptors that can be searched by name. hasAnnotation
 * relies on findAnnotation, which by default walks the collection in order. The companion keeps
 * one shared empty instance, and create returns that instance for an empty list; any other list is
 * wrapped in an AnnotationList.
 */
package unnamed

interface Annotations : Iterable<AnnotationDescriptor> {
    fun hasAnnotation(fqName: AnnotationName): Boolean = findAnnotation(fqName) != null
	fun isEmpty(): Boolean
    fun findAnnotation(fqName: AnnotationName): AnnotationDescriptor? {
        // Returns the first descriptor whose e() equals fqName, so later duplicates are never
        // reached; returns null when nothing matches.
        for (annotation in this) {
            if (annotation.e() == fqName) {
                return annotation
            }
        }
        return null
    }

    companion object Factory {
        val EMPTY: Annotations = object : Annotations {
            override fun iterator(): Iterator<AnnotationDescriptor> = emptyList<AnnotationDescriptor>().iterator()

            // Returns null straight away instead of building an iterator.
            override fun findAnnotation(fqName: AnnotationName): Nothing? = null

            override fun isEmpty(): Boolean = true

            override fun toString(): String = "EMPTY"
        }

        fun create(annotations: List<AnnotationDescriptor>): Annotations = if (annotations.isEmpty()) EMPTY else AnnotationList(annotations)
    }
}
