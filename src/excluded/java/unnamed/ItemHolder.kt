/*
 * Wraps a read-only map from Int keys to tk3 values.
 */
package unnamed

class ItemHolder(
  val items: Map<Int, tk3>
)
