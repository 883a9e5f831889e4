package unnamed

/**
 * Exposes only the delegate's annotations whose class passes fqNameFilter. hasAnnotation and
 * findAnnotation turn away filtered-out names without asking the delegate.
 */
class FilteredPackageProvider(
        private val delegate: Annotations,
        private val inverted: Boolean,
        private val fqNameFilter: (ClassDescriptor3) -> Boolean
) : Annotations {

    /**
     * Builds the provider with inverted set to false.
     */
    constructor(
            delegate: Annotations,
            fqNameFilter: (ClassDescriptor3) -> Boolean
    ) : this(delegate, false, fqNameFilter)

    /**
     *
     * @param  fqName 注解类完整名称.
     * @return 如果 [fqName] 通过过滤器且元素有与其匹配的注解, 则返回 true.
     */
    override fun hasAnnotation(fqName: ClassDescriptor3): Boolean =
            if (fqNameFilter(fqName)) delegate.hasAnnotation(fqName) else false

    /**
     *
     * @param  descriptor 注解.
     * @return 如果注解类名称不为空且通过过滤器, 则返回 true.
     */
    fun matchesFilter(descriptor: AnnotationDescriptor): Boolean =
            descriptor.annotationClass?.let { fqNameFilter(it) } ?: false

    /**
     * When inverted is true, the result is negated.
     */
    override val isEmpty: Boolean
        get() = if (inverted) delegate.any(::matchesFilter) else !delegate.any(::matchesFilter)

    /**
     * 返回通过过滤器的注解的迭代器.
     *
     * @see [AnnotationDescriptor]
     *
     * @return The annotations descriptors iterator.
     */
    override fun iterator(): Iterator<AnnotationDescriptor> =
            delegate.filter(::matchesFilter).iterator()

    /**
     *
     * @param  fqName 注解类完整名称.
     * @return 如果 [fqName] 通过过滤器, 则返回元素上与其匹配的注解, 否则返回 null.
     */
    override fun findAnnotation(fqName: ClassDescriptor3): AnnotationDescriptor? =
            if (fqNameFilter(fqName)) delegate.findAnnotation(fqName) else null

}
