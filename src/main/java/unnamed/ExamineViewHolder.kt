package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Post

/**
 * One page of the moderation pager: the post's title and its text blocks.
 */
class ExamineViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(post: Post) {
        itemView.findViewById<TextView>(R.id.title).text = post.title
        itemView.findViewById<TextView>(R.id.content).text =
            post.contList?.mapNotNull { it.content }?.joinToString("\n")
    }
}
