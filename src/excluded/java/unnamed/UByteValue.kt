/*
 * Holds an unsigned byte constant, typed as UByte when module dependencies provide it, or as an
 * error type when they do not.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.findClassAcrossModuleDependencies

class UByteValue(value: Byte) : ConstantValue<Byte>(value) {

    override fun getType(module: TypeConstructor): SimpleType2 {
        val uByteClass = module.findClassAcrossModuleDependencies(BuiltinNames.FqNames.uByte)
        return uByteClass?.defaultType ?: DescriptorUtils.createErrorType("Unsigned type UByte not found")
    }

    override fun toString(): String {
        // The signed byte is printed as it is, so byte -1 prints as -1.toUByte().
        return "${value.toInt()}.toUByte()"
    }
}
