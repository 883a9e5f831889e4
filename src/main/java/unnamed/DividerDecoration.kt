/*
 * Draws thin dividers between RecyclerView rows. getItemOffsets reserves a 0.5dp gap above every
 * item except the one at adapter position 0. onDraw then fills that gap above each visible child
 * after the first, inset 15dp on both sides, using a paint in the CL_2 color.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.R

class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private var dividerColor = ContextCompat.getColor(context, R.color.CL_2)

    private var dividerPaint: Paint? = Paint().apply {
        color = dividerColor
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != 0) {
            // Sizes use the system display metrics rather than the context's. At density 2.0,
            // 0.5dp becomes 1px, but at density 1.0 toInt truncates 0.5 to 0, so no gap is
            // reserved.
            outRect.top = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0.5f,
                Resources.getSystem().displayMetrics
            ).toInt()
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        // Starts at 1 because the topmost visible child, index 0, gets no divider drawn above it.
        for (i in 1 until childCount) {
            val view = parent.getChildAt(i)
            val top = view.top
            dividerPaint?.let {
                // The rectangle runs horizontally from 15dp to width minus 15dp, and vertically
                // from 0.5dp above the child's top down to that top, which covers the reserved
                // offset.
                c.drawRect(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        15f,
                        Resources.getSystem().displayMetrics
                    ),
                    top.toFloat() - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        0.5f,
                        Resources.getSystem().displayMetrics
                    ),
                    parent.width.toFloat() - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        15f,
                        Resources.getSystem().displayMetrics
                    ), top.toFloat(),
                    it
                )
            }
        }
    }
}
