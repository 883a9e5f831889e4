/*
 * Adapter that builds one row per AttLike entry. getView inflates a fresh view on every call,
 * fills in the count, loads the image when there is a URL, and styles the background and text
 * colour by liked state. Clicks on the row's att_layout report the position to whatever item
 * listener the base adapter holds at click time. setItems replaces the whole list and then
 * notifies the base adapter.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.AttLike
import com.dorririo.matuan.ui.widget.CommonDrawable

/*
 * Simple adapter for use of atts and likes in posts display.
 */
class PostAttLikeAdapter(val context: Context) : ClickableAdapter() {
    /**
     * The list is held here, and setItems copies into it rather than keeping the caller's list.
     */
    var attLikes: MutableList<AttLike> = mutableListOf()

    override fun getCount() = attLikes.size

    /**
     * Not an override; a position outside 0 until the size throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): Any {
        return attLikes[position]
    }

    override fun getView(position: Int): View {
        val view = View.inflate(context, R.layout.item_post_attlike, null)
        val countTV = view.findViewById<TextView>(R.id.count)
        countTV.text = attLikes[position].count.toString()
        // With a null or empty URL no load starts, so the image view keeps whatever the layout
        // defines.
        if (!attLikes[position].url.isNullOrEmpty()) {
            val imageView = view.findViewById<ImageView>(R.id.like)
            ImageLoader.loadUrlWithPlaceholder(imageView, attLikes[position].url)
        }
        // The liked and unliked branches differ only in fill colour and text colour. Both use a
        // 4dp radius converted with system metrics and truncated by toInt, so density 2.625 gives
        // 10.5, which becomes 10 px.
        if (attLikes[position].liked) {
            view.findViewById<LinearLayout>(R.id.att_layout).background =
                CommonDrawable.CommonDrawableBuilder().apply {
                    fillColors(intArrayOf(0xFFFFFBD8.toInt()))
                    cornerRadius(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()
                    )
                }.build()
            countTV.setTextColor(ContextCompat.getColor(view.context, R.color.CH_2))
        } else {
            view.findViewById<LinearLayout>(R.id.att_layout).background =
                CommonDrawable.CommonDrawableBuilder().apply {
                    fillColors(intArrayOf(0xFFF9F9F9.toInt()))
                    cornerRadius(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()
                    )
                }.build()
            countTV.setTextColor(ContextCompat.getColor(view.context, R.color.CT_3))
        }
        view.findViewById<View>(R.id.att_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener is read when the click happens, so one set after binding still
                // receives the position captured here.
                val listener = onItemClickListener
                listener?.onItemClick(position)
            }
        })
        return view
    }

    fun setItems(list: List<AttLike>) {
        // Clearing first means the old entries are dropped before the new ones are appended.
        attLikes.clear()
        attLikes.addAll(list)
        notifyDataSetChanged()
    }
}
