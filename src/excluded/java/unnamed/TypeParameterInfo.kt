/*
 * Describes a type parameter as a classifier with a name, a list of upper bounds and a declared
 * variance.
 */
package unnamed

import kotlin.reflect.KVariance

interface TypeParameterInfo : TypeClassifier {
    fun getName(): String

    fun getUpperBounds(): List<TypeRef>

    fun getVariance(): KVariance
}
