package unnamed

import android.app.ContextProvider
import android.net.Uri
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.TransferListener

/** Builds the players and the media sources they play. */
object PlayerFactory {

    /** One video address: the media it belongs to, its URL, cache key and expiry time. */
    data class UrlItem(
        val mediaId: Long,
        val url: String?,
        val uniqueKey: String?,
        val expired: Long,
    )

    @JvmStatic
    fun create(): VideoPlayer {
        val context = ContextProvider.get()
        val trackSelector = DefaultTrackSelector(context)
        val player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
        return VideoPlayer(player, trackSelector)
    }

    @JvmStatic
    fun createUrlItem(mediaId: Long, url: String?, uniqueKey: String?, expired: Long): UrlItem =
        UrlItem(mediaId, url, uniqueKey, expired)

    /**
     * A progressive source for [item]; the unique key, when given, is the cache key, so the same
     * video at a new (signed) URL is found again. Without [dataSourceFactory] the source is
     * VideoPreloadCache's: its cache (which preload fills) over its monitored OkHttp client,
     * reporting to [transferListener].
     */
    @JvmStatic
    fun createMediaSource(
        item: UrlItem,
        dataSourceFactory: DataSource.Factory?,
        transferListener: TransferListener?,
    ): MediaSource {
        if (dataSourceFactory == null) {
            val request = VideoRequest(item)
            return VideoPreloadCache.createMediaSource(request, null, transferListener, RequestErrorListener(request))
        }
        val builder = ProgressiveMediaSource.Factory(dataSourceFactory)
        if (!item.uniqueKey.isNullOrEmpty()) {
            builder.setCustomCacheKey(item.uniqueKey)
        }
        return builder.createMediaSource(Uri.parse(item.url ?: ""))
    }
}
