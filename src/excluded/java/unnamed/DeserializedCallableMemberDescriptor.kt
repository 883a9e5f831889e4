package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedMemberDescriptor

/**
 * A callable member descriptor that was deserialized.
 */
interface DeserializedCallableMemberDescriptor : CallableMemberDescriptor, DeserializedMemberDescriptor
