package unnamed

/**
 * Maps each [LazyThreadSafetyMode] ordinal to the index of its branch.
 */
object LazyModeMapping {
    @JvmField
    val branchIndexByOrdinal: IntArray = IntArray(LazyThreadSafetyMode.values().size).also {
        it[LazyThreadSafetyMode.SYNCHRONIZED.ordinal] = 1
        it[LazyThreadSafetyMode.PUBLICATION.ordinal] = 2
        it[LazyThreadSafetyMode.NONE.ordinal] = 3
    }
}
