/*
 * Supplies, per position, a label, a string and whether that position is visible.
 */
package unnamed

interface ItemLabelSource {
    fun getLabel(position: Int): String
    fun isVisible(position: Int): Boolean
    fun getString(position: Int): String
}
