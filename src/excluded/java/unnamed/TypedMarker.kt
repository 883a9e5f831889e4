/*
 * Marker interface that extends zc3 and adds no members of its own.
 */
package unnamed

interface TypedMarker : zc3 {
}
