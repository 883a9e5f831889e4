/*
 * Adds suppressed exceptions through a Throwable method found by reflection, and creates random
 * generators; both methods are open for overriding.
 */
package unnamed

import java.lang.reflect.Method
import kotlin.random.Random

open class SuppressAdapter {

    open fun addSuppressedSafe(cause: Throwable, exception: Throwable): Unit {
        // When no matching addSuppressed method was found, the reference is null and the call does
        // nothing.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun newRandom(): Random = DefaultRandom()

    object SuppressedMethodHolder {
        // The lookup runs once, when the holder object is first used, and matches by name and
        // first parameter type.
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods
                .find { it.name == "addSuppressed" && it.parameterTypes.first() == Throwable::class.java }

        val getSuppressedMethod: Method? =
            Throwable::class.java.methods
                .find { it.name == "getSuppressed" }
    }
}
