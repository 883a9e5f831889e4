/*
 * Groups module descriptors as an ordered list, a set and a dependency list.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl

interface ModuleDescriptorSet {
    val moduleList: List<ModuleDescriptorImpl>
    val moduleSet: Set<ModuleDescriptorImpl>
    val dependencies: List<ModuleDescriptorImpl>
}
