/*
 * Resolves a class id by passing the finder and id to pl3.b, asserting any result has that same
 * id, and handing it to the resolver's k; nothing found returns null.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.load.kotlin.DeserializedDescriptorResolver

internal class ClassDescriptorFinder(
    private val kotlinClassFinder: ol3,
    private val deserializedDescriptorResolver: DeserializedDescriptorResolver
) : tq3 {
    override fun a(classId: ym3): sq3? {
        val kotlinJvmBinaryClass = pl3.b(kotlinClassFinder, classId)
        assert(kotlinJvmBinaryClass == null || kotlinJvmBinaryClass.f() == classId)
        return deserializedDescriptorResolver.k(kotlinJvmBinaryClass ?: return null)
    }
}
