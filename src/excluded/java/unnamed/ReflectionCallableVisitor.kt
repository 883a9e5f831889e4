/*
 * Visitor that turns function and property descriptors into reflection callables bound to the
 * given container. Functions always become a KFunctionImpl. For properties, j0() picks the mutable
 * or the read-only family, and the receiver count picks the class within that family.
 */
package unnamed

import kotlin.reflect.jvm.internal.KCallableImpl
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.KMutableProperty1Impl
import kotlin.reflect.jvm.internal.KMutableProperty2Impl
import kotlin.reflect.jvm.internal.KProperty1Impl
import kotlin.reflect.jvm.internal.KProperty2Impl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError

open class ReflectionCallableVisitor(@JvmField val container: KDeclarationContainerImpl) : DescriptorVisitor<KCallableImpl<*>, Unit>() {
	override fun visitFunctionDescriptor(descriptor: FunctionDescriptor, data: Unit): KCallableImpl<*> =
		KFunctionImpl(container, descriptor)

	override fun visitPropertyDescriptor(descriptor: PropertyDescriptor, data: Unit): KCallableImpl<*> {
		// number of receivers the property takes
		val receiverCount =
			(if (descriptor.f0() != null) 1 else 0) + if (descriptor.m0() != null) 1 else 0
		return if (descriptor.j0()) {
			when (receiverCount) {
				0 -> MutablePropertyImpl(container, descriptor)
				1 -> KMutableProperty1Impl<Any?, Any?>(container, descriptor)
				2 -> KMutableProperty2Impl<Any?, Any?, Any?>(container, descriptor)
				else -> throw KotlinReflectionInternalError("Unsupported property: $descriptor")
			}
		} else {
			when (receiverCount) {
				0 -> PropertyImpl(container, descriptor)
				1 -> KProperty1Impl<Any?, Any?>(container, descriptor)
				2 -> KProperty2Impl<Any?, Any?, Any?>(container, descriptor)
				else -> throw KotlinReflectionInternalError("Unsupported property: $descriptor")
			}
		}
	}
}
