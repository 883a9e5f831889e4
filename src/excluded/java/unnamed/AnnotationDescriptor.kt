/*
 * Exposes an annotation's type, named argument values and source; annotationClass is null whenever
 * the first helper yields null or DescriptorUtils reports a local result.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt

interface AnnotationDescriptor {
    val type: SimpleType
    val allValueArguments: Map<Name, ValueHolder2<*>>

    val source: KotlinType

    val annotationClass: ClassDescriptor3?
        get() = DescriptorUtilsKt.f(this)?.takeIf { !DescriptorUtils.isLocal(it) }?.let { DescriptorUtilsKt.e(it) }
}
