package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.R

/**
 * The tuan feed's separator: an 8dp band in the divider colour above every item but the first.
 */
class TuanDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val height = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics
    ).toInt()

    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.CL)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = height
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(view) == 0) continue
            c.drawRect(0f, (view.top - height).toFloat(), parent.width.toFloat(), view.top.toFloat(), paint)
        }
    }
}
