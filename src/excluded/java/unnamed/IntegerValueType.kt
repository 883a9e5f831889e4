/*
 * Holds a long value plus a module and a type list that must be assigned before a() or o() is
 * called; o() defers to the module and c returns this unchanged.
 */
package unnamed

internal class IntegerValueType : xt3 {
    var value: Long = 0
    lateinit var module: xc3
    lateinit var possibleTypes: ArrayList<it3>

    override fun a(): MutableCollection<it3> = possibleTypes

    override fun e(): Boolean = false

    override fun d(): Void? = null

    override fun getParameters(): List<rd3> = r43.g()

    override fun o(): kb3 = module.o()

    override fun toString(): String = "IntegerValueType($value)"

    override fun c(kotlinTypeRefiner: ru3): xt3 {
        return this
    }
}
