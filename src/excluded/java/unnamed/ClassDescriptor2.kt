/*
 * Declares a generic class descriptor contract: type parameters, default type, substitution into a
 * new descriptor, member scope, inline/fun/value flags, sealed subclasses and the original
 * unsubstituted descriptor.
 */
package unnamed

interface ClassDescriptor2: OverridableMember, ValueDescriptor {

    fun  getTypeParameterCount():Int

    fun getDefaultType():KotlinType

    fun  substitute(substitutor:DescriptorScope, varianceName:Name, initVariance:Int):ClassDescriptor2

    fun  getScope():DescriptorScope

    fun  isInline():Boolean

    fun  isFun():Boolean

    fun  isValue():Boolean

    override fun  getSealedSubclasses():Collection<ClassDescriptor2>

    fun  getOriginal():ClassDescriptor2
}
