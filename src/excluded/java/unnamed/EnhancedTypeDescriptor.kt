package unnamed

/**
 * A marker annotation descriptor for enhanced types.
 * Only its presence matters; none of its members may be called.
 */
object EnhancedTypeDescriptor : AnnotationDescriptor {
    /**
     * Returns Nothing, so one helper can serve every property type below.
     */
    fun throwUnsupported(): Nothing {
        error("No methods should be called on this descriptor. Only its presence matters")
    }

    override val type: KotlinType
        get() = throwUnsupported()

    override val allValueArguments: Map<Name, ValueHolder2<*>>
        get() = throwUnsupported()

    override val source: SourceElement
        get() = throwUnsupported()

    /**
     * toString is the one member that does not throw.
     */
    override fun toString() = "[EnhancedType]"
}
