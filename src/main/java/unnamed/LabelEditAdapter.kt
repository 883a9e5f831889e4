/*
 * Builds one label row per Label for a BaseLabelAdapter, inflating a fresh item_label_edit view on
 * every getView call, showing the label text and reporting delete taps by position. setLabels
 * swaps the list reference without requesting a redraw.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Label

internal class LabelEditAdapter(val context: Context) : BaseLabelAdapter() {
    private var labels: List<Label> = mutableListOf<Label>()

    override fun getCount(): Int {
        return labels.size
    }

    override fun getView(position: Int): View {
        val view = View.inflate(context, R.layout.item_label_edit, null)
        view.let { it ->
            it.findViewById<View>(R.id.root).setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt(),0,0,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt())
            it.findViewById<TextView>(R.id.label_text).let { text ->
                text.text = labels[position].text
            }
            it.findViewById<ImageView>(R.id.delete).let { img ->
                img.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The null-safe call does nothing while no delete listener is set.
                        onItemDeleteListener?.onItemDelete(position)
                    }
                })
            }
        }
        return view
    }

    fun getItem(position: Int): Any {
        return labels[position]
    }

    fun setLabels(data: List<Label>) {
        labels = data
    }
}
