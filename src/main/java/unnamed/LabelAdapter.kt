/*
 * Adapts a list of Label entities into inflated label views for BaseLabelAdapter, whose count is
 * the list size. setLabels replaces the contents and calls notifyDataSetChanged, so the base class
 * can rebuild views through createView. Clicking a label's text reports its position to
 * onItemDeleteListener.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Label

class LabelAdapter(val context: Context) : BaseLabelAdapter() {
    private var labels = mutableListOf<Label>()
    override fun getCount(): Int {
        return labels.size
    }

    override fun createView(position: Int): View {
        val labelView = View.inflate(context, R.layout.item_label_show, null).apply item@{
            // Sets 12dp of left and bottom padding on the root. The dp values are converted with
            // the system display metrics, not the context's.
            findViewById<View>(R.id.root)
                    .setPadding(
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt(),
                            0,
                            0,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
                    )
            findViewById<TextView>(R.id.label_text)
                    .apply {
                        // The cast throws unless the text's parent gives it FrameLayout params.
                        layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                            height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, Resources.getSystem().displayMetrics).toInt()
                        }
                        text = labels[position].text
                        // The whole item is dimmed, not only the text.
                        this@item.alpha = if (labels[position].enabled) 1f else 0.5f
                        // position is captured when the view is built, so a view built before
                        // setLabels keeps reporting its old index.
                        setOnClickListener {
                            onItemDeleteListener?.onItemDelete(
                                    position
                            )
                        }
                    }
        }
        return labelView
    }

    fun getItem(position: Int): Any {
        return labels[position]
    }

    fun setLabels(list: List<Label>) {
        labels.clear()
        labels.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own mutable list, so changes made through it skip
     * notifyDataSetChanged.
     */
    fun getLabels() = labels
}
