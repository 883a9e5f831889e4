package unnamed

/**
 * Adds settable fields on top of a ShareMedia. Every member not declared here is forwarded to the
 * delegate passed in.
 */
class MutableInfo(private val delegate: ShareMedia): ShareMedia by delegate{
    private var tag: String? = null
    private var title: String? = null
    private var subtitle: String? = null
    private var link: String? = null
    private var summary: String? = null
    private var progress: Int = 0

    fun getTag(): Int = progress

    fun getTitle(): String? = subtitle

    override fun getSummary(): String? = summary

    fun getLink(): String? = link

    fun getTitle2(): String? = title

    fun getTag2(): String? = tag

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
    }

    fun setLink(link: String?) {
        this.link = link
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setTag(tag: String?) {
        this.tag = tag
    }

}
