package unnamed

import androidx.lifecycle.ViewModel
import com.dorririo.matuan.upload.LocalMedia

/** State of the publish screen. */
class PublishViewModel : ViewModel() {

    /** True while [medias] holds fewer than the nine media a post may carry. */
    fun canAddMore(medias: List<LocalMedia>): Boolean = medias.size < MAX_MEDIA

    companion object {
        private const val MAX_MEDIA = 9
    }
}
