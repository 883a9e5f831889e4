/*
 * Wraps a java.lang.reflect.Type so that equality, hashing and printing follow that type. create
 * picks the subclass: primitive classes first, then generic arrays and array classes, then
 * wildcards, and tg3 for anything else.
 */
package unnamed

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

abstract class JavaTypeWrapper : jk3 {

  abstract val javaType: Type

  public override fun equals(other: Any?): Boolean {
    // Only javaType is compared, so instances of two different subclasses are equal when their
    // types match.
    return other is JavaTypeWrapper && javaType == other.javaType
  }

  public override fun hashCode(): Int {
    return javaType.hashCode()
  }

  public override fun toString(): String {
    return "${javaClass.name}: $javaType"
  }

  companion object {
    fun create(type: Type): JavaTypeWrapper {
      return if (type is Class<*> && type.isPrimitive) {
        dh3(type)
      } else if (type is GenericArrayType || type is Class<*> && type.isArray) {
        rg3(type)
      } else if (type is WildcardType) {
        hh3(type)
      } else {
        tg3(type)
      }
    }
  }
}
