/*
 * Contract for supplying a class descriptor's constructors and the class descriptors it
 * contributes whose names pass the given filter.
 */
package unnamed

interface DescriptorContributor {
    fun getConstructors(classDescriptor: ClassDescriptor3): List<ScopedDescriptor>
    fun getContributedDescriptors(
        classDescriptor: ClassDescriptor3,
        nameFilter: (Name) -> Boolean
    ): Collection<ClassDescriptor3>
}
