/*
 * Wraps a reflected primitive Class as a primitive type with no annotations and a mutable
 * deprecation flag.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType

class ReflectJavaPrimitiveType(private val reflectType: Class<*>) : JavaTypeWrapper(), JavaAnnotationOwner {

    override val javaType: Class<*>
        get() = reflectType

    /**
     * Void.TYPE maps to null; other classes are looked up by their JVM name.
     */
    override val type: PrimitiveType?
        get() = if (javaType == Void.TYPE) null else JvmPrimitiveType.get(javaType.name).primitiveType
    override val annotations: Collection<ClassifierInfo> = emptyList()

    override val isDeprecated: Boolean
        get() = deprecated

    var deprecated: Boolean = false
}
