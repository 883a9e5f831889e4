/*
 * Wraps a simple type by delegation and carries annotations; swapping the delegate builds a new
 * instance that keeps the same annotations.
 */
package unnamed

class AnnotatedDelegatingSimpleType : DelegatingSimpleType {
    override val annotations: Annotations

    constructor(delegate: SimpleType2, annotations: Annotations) : super(delegate) {
        this.annotations = annotations
    }

    override fun replaceDelegate(delegate: SimpleType2) = AnnotatedDelegatingSimpleType(delegate, annotations)
}
