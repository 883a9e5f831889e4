/*
 * Delegates transform to resolver, which must be set before the first call.
 */
package unnamed

class ResolverHolder : Transformer {

    lateinit var resolver: ClassResolver

    override fun transform(javaClass: ClassKind): ClassDescriptor = resolver.resolveClass(javaClass)
}
