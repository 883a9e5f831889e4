/*
 * Resolver that can also report a root ClassDescriptor through resolveRoot.
 */
package unnamed

interface Resolvable : Resolver {

    fun resolveRoot(): ClassDescriptor
}
