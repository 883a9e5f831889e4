/*
 * Short constant typed as the module's built-in short type; 5 prints as 5.toShort().
 */
package unnamed

class ShortValue(value: Short) : ConstantValue<Short>(value) {
    override fun getType(module: ModuleDescriptor): SimpleType {
        val retType = module.builtIns.shortType
        return retType
    }


    override fun toString() = "${value.toInt()}.toShort()"
}
