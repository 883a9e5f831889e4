/*
 * Interface extending ClassDescriptor with no members of its own.
 */
package unnamed;

public interface Marker extends ClassDescriptor {
}
