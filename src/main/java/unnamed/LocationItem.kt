package unnamed

import com.dorririo.matuan.api.entity.MamaGeoResult

/**
 * A row of the place picker: the place (null for the "do not show the place" row) and whether it
 * is the one chosen.
 */
class LocationItem(val location: MamaGeoResult?, var isSelected: Boolean) {
    /** The "do not show the place" row. */
    constructor(isSelected: Boolean) : this(null, isSelected)
}
