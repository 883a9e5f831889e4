package unnamed

import android.graphics.Rect
import com.dorririo.matuan.ui.widget.grid.GridItemView

/**
 * Binds the items of a [com.dorririo.matuan.ui.widget.grid.GridImageView] to its cells.
 */
abstract class GridAdapter<T> {

    /**
     * Fills one cell; [rect] is the cell's size in pixels, for sizing the image request.
     */
    abstract fun bindImage(imageView: GridItemView, rect: Rect, image: T)

    /**
     * Called on the last shown cell when the grid holds more items than it shows.
     */
    open fun showOverflowCount(gridItemView: GridItemView, showImageLens: Int, totalImageLens: Int) {
    }

    /**
     * Called when a cell is tapped; [imageViews] are the shown cells in order.
     */
    open fun onImageClick(imageView: GridItemView, position: Int, list: List<T>, imageViews: List<GridItemView>) {
    }
}
