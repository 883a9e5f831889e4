package unnamed

import com.dorririo.matuan.api.entity.Label

/**
 * The label is tagged "source" and defaults to null when absent.
 */
open class LabelHolder constructor(
    @pt1("source")
    val label: Label? = null
)
