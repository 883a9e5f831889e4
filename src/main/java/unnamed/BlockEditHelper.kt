package unnamed

import android.content.Context
import android.widget.EditText
import com.dorririo.matuan.api.entity.PostContent

/**
 * Puts a draft's content blocks back into the publish editor: the text blocks ("txt") are joined
 * with line breaks, the form PublishActivity.collectDraft stores them in.
 */
class BlockEditHelper {

    private var editText: EditText? = null

    fun attach(editText: EditText) {
        this.editText = editText
    }

    fun setContents(context: Context, contents: List<PostContent>) {
        val text = contents.filter { it.type == "txt" }.mapNotNull { it.content }.joinToString("\n")
        editText?.setText(text)
        editText?.setSelection(editText?.length() ?: 0)
    }

    fun release() {
        editText = null
    }
}
