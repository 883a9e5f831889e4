/*
 * Wraps a ShareMedia and forwards its members to it, except summary, which is answered from a
 * local field. Title, subtitle, webpage URL, thumbnail path and thumbnail resource id are held
 * here with plain getters and setters. They start as null, or 0 for the id, and are never taken
 * from the wrapped object.
 */
package unnamed

class MutableInfo(private val delegate: ShareMedia): ShareMedia by delegate{
    private var webpageUrl: String? = null
    private var title: String? = null
    private var subtitle: String? = null
    private var thumbPath: String? = null
    private var summary: String? = null
    private var thumbResId: Int = 0

    fun getThumbResId(): Int = thumbResId

    fun getSubtitle(): String? = subtitle

    override fun getSummary(): String? = summary

    fun getThumbPath(): String? = thumbPath

    fun getTitle(): String? = title

    fun getWebpageUrl(): String? = webpageUrl

    fun setThumbResId(thumbResId: Int) {
        this.thumbResId = thumbResId
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
    }

    fun setThumbPath(thumbPath: String?) {
        this.thumbPath = thumbPath
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setWebpageUrl(webpageUrl: String?) {
        this.webpageUrl = webpageUrl
    }

}
