/*
 * DescriptorProvider contract that adds ScopedDescriptor entries for an AnnotationName to a
 * collection the caller supplies.
 */
package unnamed

interface ClassCollector : DescriptorProvider {
    fun collectClasses(rootDescriptor: AnnotationName, descriptors: MutableCollection<ScopedDescriptor>)
}
