/*
 * Intersects a list of types, taking early exits for a single type, a dynamic type or any error
 * type before building the intersection.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory
import kotlin.reflect.jvm.internal.impl.types.checker.TypeIntersector

/**
 * Intersects the given types; flexible types are intersected bound by bound.
 */
fun intersectTypes(types: List<UnwrappedType>): UnwrappedType {
    // An empty list throws IllegalStateException, and a single type is returned unchanged with no
    // further checks.
    when (types.size) {
        0 -> error("Expected some types")
        1 -> return types.single()
    }

    val errorTypes = ArrayList<SimpleType2>(types.size)

    var hasErrorType = false
    var hasNonErrorDynamicType = false

    for (type in types) {
        hasErrorType = hasErrorType || type.isError

        errorTypes.add(
                when (type) {
                    is SimpleType2 -> type
                    is FlexibleType -> {
                        // A dynamic type returns at once, even if an error type was seen before it
                        // or comes after it.
                        if (type.isDynamic()) return type

                        hasNonErrorDynamicType = true
                        // For [A, flexible L..U], the collected list becomes [A, L] and the flag
                        // is set, which leads to the two-part result at the end.
                        type.lowerBound
                    }
                }
                )
    }

    if (hasErrorType) return DescriptorUtils.createErrorType("Intersection of error types: $types")

    // When no flexible type was seen, only the simple types are combined.
    if (!hasNonErrorDynamicType) return TypeIntersector.c(errorTypes)

    return KotlinTypeFactory.d(
            TypeIntersector.c(errorTypes),
            TypeIntersector.c(types.map { it.upperIfFlexible() })
                                  )
}
