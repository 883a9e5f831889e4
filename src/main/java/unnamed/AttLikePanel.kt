/*
 * Builds and shows an AttrOpView popup next to an anchor view. The popup is given the user, feed,
 * list and callbacks, and a white background. Its height comes from how many entries the local
 * config's attlike_list holds, capped at 190dp. Its vertical place depends on whether there is
 * room above the anchor below the status bar, and horizontally it is lined up against the anchor's
 * right edge. Any exception during setup is printed, and one thrown before showAtLocation leaves
 * the panel unshown.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.gyf.immersionbar.ImmersionBar
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.AttLike
import com.dorririo.matuan.ui.attrlike.AttrOpView
import com.dorririo.matuan.ui.widget.CommonDrawable
import org.json.JSONArray

object AttLikePanel {


    /**
     * Nothing is returned. call and error are only handed to AttrOpView.bindData, and page and
     * category fall back to "other" for the exposure report.
     */
    fun showAttLikePanel(context: Context, anchorView: View, toUserId: Long, feedId: Long,
                         attlikeList: List<AttLike>?, call: (AttLikeResult) -> Unit, error: (Throwable) -> Unit,
                         page: String?, category: String?) {
        try {
            val attPanel = AttrOpView(context)
            attPanel.bindData(toUserId, feedId, attlikeList, call, error, page, category)
            attPanel.isFocusable = true
            attPanel.isOutsideTouchable = true
            val drawable = CommonDrawable.CommonDrawableBuilder().apply { fillColors(intArrayOf(0xFFFFFFFF.toInt())) }.build()
            attPanel.setBackgroundDrawable(drawable)
            val vLoc = IntArray(2)
            // vLoc receives the anchor's screen x and y, and both offsets below are measured from
            // them.
            anchorView.getLocationOnScreen(vLoc)
            ReportTracker.reportPostLikeExpose(page ?: "other", category ?: "other")
            // When localConfig is null, or attlike_list is missing or is not a JSONArray,
            // attlikeArray is null and the 150dp fallback height is used.
            val attlikeArray = if (MamaConfig.localConfig != null) {
                MamaConfig.localConfig!!.opt("attlike_list") as? JSONArray
            } else {
                null
            }
            val height:Float
            if(attlikeArray?.length() != null &&  attlikeArray.length() >= 0){
                // Rows hold five entries, so this rounds up: 7 entries give (7 + 4) / 5 = 2 rows,
                // and 12 give 3.
                val line = (attlikeArray.length() + 4) / 5
                // Height is 53dp per row, plus 10dp between rows, plus 6dp twice and 40dp more.
                // For 2 rows that is 106 + 10 + 12 + 40 = 168dp.
                height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53f, Resources.getSystem().displayMetrics) * line + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics) * (line - 1) +
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics) +
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
            }else{
                height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, Resources.getSystem().displayMetrics)
            }
            // The cap keeps the panel at most 190dp tall, so 3 rows (159 + 20 + 52 = 231dp) are
            // shown at 190dp.
            val contentHeight =
                minOf(height, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190f, Resources.getSystem().displayMetrics))
            attPanel.width = ViewGroup.LayoutParams.WRAP_CONTENT
            attPanel.height = contentHeight.toInt()
            // The status-bar lookup casts context to Activity. Any other Context throws
            // ClassCastException, which the catch below takes, so the panel is not shown.
            val offsetY: Int
            // When vLoc[1] is less than the status bar height plus the panel height, the panel opens
            // below the anchor, otherwise above it; it overlaps the anchor by 12dp either way.
            if (vLoc[1] < ImmersionBar.getStatusBarHeight(context as Activity) + contentHeight.toInt()) {
                val maxToBottom = vLoc[1] + anchorView.height
                offsetY = maxToBottom - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
            } else {
                // Above the anchor, the panel's top is placed contentHeight above the anchor's top
                // and then moved down by the 12dp overlap.
                val maxToBottom = vLoc[1] - contentHeight.toInt()
                offsetY = maxToBottom + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
            }
            // The panel's left edge goes at the anchor's right edge, minus att_panel_width, plus
            // 16dp. A panel of that width therefore ends 16dp to the right of the anchor.
            val offsetX = vLoc[0] + anchorView.getWidth() - (context as Activity).resources.getDimension(R.dimen.att_panel_width) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics)
            // TOP or LEFT gravity makes offsetX and offsetY count from the window's top-left
            // corner.
            attPanel.showAtLocation(anchorView, Gravity.TOP or Gravity.LEFT, offsetX.toInt(), offsetY)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
