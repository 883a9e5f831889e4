/*
 * Picks one descriptor from a non-empty collection in a single pass, keeping a running choice.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor

fun findMostVisible(descriptors: Collection<CallableMemberDescriptor>): CallableMemberDescriptor {
    assert(!descriptors.isEmpty())

    var mostVisible: CallableMemberDescriptor? = null
    for (descriptor in descriptors) {
        // 无法比较可见性时保留当前结果
        if (mostVisible == null || (qc3.d(
                mostVisible.visibility,
                descriptor.visibility
            ) ?: 0) < 0
        ) {
            // The choice is replaced only on a strictly negative result, so on a tie the earlier
            // descriptor in iteration order stays.
            mostVisible = descriptor
        }
    }
    // For non-empty input the first element is always taken, so this is non-null; an empty
    // collection with assertions disabled throws here.
    return mostVisible!!
}
