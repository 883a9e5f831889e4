/*
 * Substitutes a type key with the argument at its parameter's index, from two arrays whose equal
 * length is asserted at construction; f() is true only when there are no arguments.
 */
package unnamed

internal class ParameterSubstitution
constructor(
    val parameters: Array<rd3>,
    val arguments: Array<zt3>,
    private val allowApproximation: Boolean = false
) : cu3() {

    init {
        assert(parameters.size == arguments.size)
    }

    constructor(parameters: List<rd3>, arguments: List<zt3>)
            : this(parameters.toTypedArray(), arguments.toTypedArray())

    override fun b(): Boolean = allowApproximation

    override fun e(key: it3): zt3? {
        val descriptor = key.K0().d() as? rd3 ?: return null

        val index = descriptor.g()

        // An out-of-range g() index or a differing h() returns null rather than reading a wrong
        // slot.
        if (index >= parameters.size || parameters[index].h() != descriptor.h()) return null

        return arguments[index]
    }

    override fun f(): Boolean = arguments.isEmpty()
}
