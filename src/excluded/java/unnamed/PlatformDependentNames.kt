/*
 * Holds the annotation name kotlin.internal.PlatformDependent as one shared value.
 */
package unnamed

internal object PlatformDependentNames {
    val platformDependentName = AnnotationName("kotlin.internal.PlatformDependent")
}
