/*
 * Chooses one z73 factory when the object is first initialized, then forwards each static call to
 * one of that factory's methods. The factory is a JvmField, so Java callers can read it directly,
 * and none of the methods here adds logic of its own.
 */
package unnamed

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.PropertyReference1

object y73 {

    // Uses the factory class "pa3" when it can be loaded, else the base factory
    @JvmField
    val factory: z73 = try {
        // newInstance needs an accessible no-argument constructor. A missing class, a failed
        // instantiation or an instance that is not a z73 each yield null, and the elvis then falls
        // back to a plain z73.
        Class.forName("pa3").newInstance() as z73
    } catch (e: ClassCastException) {
        null
    } catch (e: ClassNotFoundException) {
        null
    } catch (e: InstantiationException) {
        null
    } catch (e: IllegalAccessException) {
        null
    } ?: z73()

    @JvmField
    val emptyClassArray: Array<j93> = emptyArray()

    @JvmStatic
    fun function(f: FunctionReference): m93 = factory.a(f)

    @JvmStatic
    fun kotlinClass(c: Class<out Any>): j93 = factory.b(c)

    /**
     * Calls the same factory method as containerOfNamed, passing an empty name.
     */
    @JvmStatic
    fun containerOf(c: Class<out Any>): l93 = factory.c(c, "")

    @JvmStatic
    fun containerOfNamed(c: Class<out Any>, name: String): l93 = factory.c(c, name)

    @JvmStatic
    fun mutableProperty(f: MutablePropertyReference1): o93 = factory.d(f)

    @JvmStatic
    fun property(f: PropertyReference1): q93 = factory.e(f)

    @JvmStatic
    fun renderType(t: t73): String = factory.f(t)

    @JvmStatic
    fun renderLambda(lambda: Lambda<*>): String = factory.g(lambda)
}
