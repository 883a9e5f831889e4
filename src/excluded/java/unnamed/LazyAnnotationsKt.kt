/*
 * Creates annotations for an annotated declaration by wrapping it in LazyJavaAnnotations bound to
 * this resolver context.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaAnnotations

fun JavaResolverContext.createLazyAnnotations(
    annotationsOwner: AnnotatedDeclaration
): Annotations = LazyJavaAnnotations(this, annotationsOwner)
