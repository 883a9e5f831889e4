/*
 * Constant holding an Int that renders as a UInt call, for example "5.toUInt()". Its type is the
 * default type of whatever module.a returns for the UInt name, or an error type when that is null.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.a

class UnsignedIntValue(value: Int) : ConstantValue<Int>(value) {
    override fun getType(module: ModuleDescriptor): KotlinType {
        val uIntClassDescriptor = module.a(KotlinBuiltIns.FQ_NAMES.uInt)
        return uIntClassDescriptor?.defaultType
            ?: DescriptorUtils.createErrorType("Unsigned type UInt not found")
    }

    override fun toString() = "$value.toUInt()"
}
