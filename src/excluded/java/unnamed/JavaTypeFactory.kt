/*
 * Converts between descriptor strings and a caller-chosen type T, and builds object, array, void
 * and primitive types.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType

interface JavaTypeFactory<T : Any> {
    fun toDescriptor(javaType: T): String

    fun fromDescriptor(descriptor: String): T

    fun createObjectType(internalName: String): T

    fun createArrayType(componentType: T): T

    fun createVoidType(): T

    fun createPrimitiveType(primitiveType: PrimitiveType): T
}
