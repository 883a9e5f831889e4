/*
 * Extension functions on hm3 that build ym3 and cn3 values from an index.
 */
package unnamed

fun hm3.getClassId(index: Int): ym3 {
    return ym3.f(a(index), b(index))
}

fun hm3.getSimpleName(index: Int): cn3 {
    return cn3.f(getString(index))
}
