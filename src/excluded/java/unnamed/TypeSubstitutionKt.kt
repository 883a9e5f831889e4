package unnamed

import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt

fun buildSubstitution(from: cc3, to: cc3): yt3 {
    // The parameter counts are read but not compared
    from.v().size
    to.v().size

    // zip stops at the shorter list, so surplus parameters on either side are dropped.
    val typeConstructorSubstitutionMap = from.v().map { it.h() } zip
            to.v().map { TypeUtilsKt.a(it.s()) }

    return yt3.e(typeConstructorSubstitutionMap.toMap())
}
