/*
 * Extends Entry with a single callback that takes a ParentEntry.
 */
package unnamed

public interface JobCompletion : Entry {
    public fun handleParent(parent: ParentEntry)
}
