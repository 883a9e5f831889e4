/*
 * Caller stub that reports no parameters and a void return type; every call throws
 * UnsupportedOperationException.
 */
package unnamed

import java.lang.reflect.Type

object UnsupportedCaller : ReflectionCaller {
	override fun getParameterTypes(): List<Type> = emptyList()
	override fun getReturnType(): Type = Void.TYPE
	override val voidResult: Void? get() = null

	override fun call(args: Array<Any?>): Any? = throw UnsupportedOperationException("call/callBy are not supported for this declaration.")
}
