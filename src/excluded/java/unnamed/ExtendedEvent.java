/*
 * Marker subtype of BaseEvent that adds no members of its own.
 */
package unnamed;

public interface ExtendedEvent extends BaseEvent {
}
