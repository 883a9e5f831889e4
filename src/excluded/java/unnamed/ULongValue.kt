/*
 * Wraps a Long constant whose type comes from a module lookup; toString renders it with a
 * .toULong() suffix.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.a

class ULongValue(value: Long) : sp3<Long>(value) {
    override fun a(module: xc3): it3 =
        module.a(lb3.a.h0)?.s()
            ?: bt3.j("Unsigned type ULong not found")

    override fun toString(): String = "${b()}.toULong()"
}
