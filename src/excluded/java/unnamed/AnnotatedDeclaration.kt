/*
 * Classifier contract exposing its annotations, a nullable single-annotation lookup by descriptor,
 * and a vararg-parameter check.
 */
package unnamed

interface AnnotatedDeclaration : ClassifierBase {
    val annotations: Collection<ClassifierInfo>

    fun getAnyAnnotation(classId: ClassDescriptor3): ClassifierInfo?

    fun isVarargValueParameter(): Boolean
}
