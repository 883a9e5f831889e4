/*
 * Marker interface that adds no members beyond those of ContextHolder.
 */
package unnamed

interface ContextMarker : ContextHolder {
}
