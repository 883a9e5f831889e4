/*
 * Wraps a raw annotation argument value in an AnnotationArgument subclass chosen by the value's
 * runtime type.
 */
package unnamed

import java.lang.annotation.Annotation

import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectClassUtilKt

abstract class AnnotationArgument(
  override val name: Name
) : NamedItem {
  companion object {
    fun create(kotlinValue: Any, argumentName: Name): AnnotationArgument {
      return when {
        // Branches are tried top to bottom and the first match wins; a value matching none becomes
        // a ConstantValue.
        ReflectClassUtilKt.h(kotlinValue.javaClass) -> EnumValue(argumentName, kotlinValue as Enum<*>)
        kotlinValue is Annotation -> AnnotationValue(argumentName, kotlinValue)
        kotlinValue is Array<*> -> ArrayValue(argumentName, kotlinValue)
        kotlinValue is Class<*> -> KClassValue(argumentName, kotlinValue)
        else -> ConstantValue(argumentName, kotlinValue)
      }
    }
  }
}
