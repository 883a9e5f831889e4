package unnamed

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

/** Unites the name sets of all scopes, or returns null as soon as one scope has none. */
fun Iterable<MemberScope>.unionScopeNames(): Set<cn3>? {
    val result = HashSet<cn3>()
    for (scope in this) {
        // One null result aborts the whole union and discards names already gathered.
        result.addAll(scope.e() ?: return null)
    }
    return result
}
