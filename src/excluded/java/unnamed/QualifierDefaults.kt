/*
 * Looks up a default yh3 for each applicability type in an EnumMap. The lookup returns null when a
 * type has no entry.
 */
package unnamed

import java.util.EnumMap
import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType

class QualifierDefaults(val defaultQualifiers : EnumMap<AnnotationQualifierApplicabilityType, yh3>) {
    fun getDefaultQualifier(annotationQualifierApplicabilityType: AnnotationQualifierApplicabilityType): yh3? {
        return defaultQualifiers[annotationQualifierApplicabilityType]
    }
}
