package unnamed

import android.app.ContextProvider
import com.bumptech.glide.Glide

/** The decoded images the media pager leaves in memory; cleared when the pager closes. */
object MediaCache {

    /** Drops Glide's memory cache (main thread only). */
    @JvmStatic
    fun clear() {
        Glide.get(ContextProvider.get()).clearMemory()
    }
}
