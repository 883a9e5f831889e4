/*
 * Declares hooks for handling override and inheritance conflicts between callable member
 * descriptors and for recording fake overrides. Subclasses must implement these, while
 * setOverriddenDescriptors by default stores the given set on the member itself.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor

abstract class OverridingStrategy {
  abstract fun overrideConflict(fromSuper: CallableMemberDescriptor, fromCurrent: CallableMemberDescriptor)

  abstract fun inheritanceConflict(first: CallableMemberDescriptor, second: CallableMemberDescriptor)

  /**
   * Sets the set of members the specified member directly overrides.
   */
  open fun setOverriddenDescriptors(
    member: CallableMemberDescriptor, overridden: Collection<CallableMemberDescriptor>
  ) {
    member.setOverriddenDescriptors(overridden)
  }

  abstract fun addFakeOverride(fakeOverride: CallableMemberDescriptor)
}
