package unnamed

import com.github.piasy.biv.loader.ImageLoader
import java.io.File

/**
 * BigImageView's load callback reduced to the two moments the image pages act on: [onCached] when
 * the full image is found in the cache (it shows at once), [onNotCached] when it has been
 * loaded from the network (it shows after decoding).
 */
class ImageLoaderCallback(
    private val onCached: () -> Unit,
    private val onNotCached: () -> Unit,
) : ImageLoader.Callback {

    override fun onCacheHit(imageType: Int, image: File?) {
        onCached()
    }

    override fun onCacheMiss(imageType: Int, image: File?) {
        onNotCached()
    }

    override fun onStart() {
    }

    override fun onProgress(progress: Int) {
    }

    override fun onFinish() {
    }

    override fun onSuccess(image: File?) {
    }

    override fun onFail(error: Exception?) {
    }
}
