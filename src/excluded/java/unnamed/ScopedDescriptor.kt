/*
 * Declares a descriptor exposing a type constructor, annotation name and member scope.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

interface ScopedDescriptor : Descriptor {
    val typeConstructor: xc3
    val annotationName: ClassDescriptor3
    val memberScope: MemberScope
}
