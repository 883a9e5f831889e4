/*
 * Merges two annotation collections: if either is empty the other is returned as is; otherwise
 * both are wrapped in one CompositeAnnotations.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.CompositeAnnotations

object AnnotationUtils {
    @JvmStatic
    fun mergeAnnotations(
        first: ce3, second: ce3): ce3 {
        return when {
            first.isEmpty() -> second
            second.isEmpty() -> first
            else -> CompositeAnnotations(first, second)
        }
    }
}
