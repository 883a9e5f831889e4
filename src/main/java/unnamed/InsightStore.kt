/*
 * Stores Parcelable entries in a single-process MMKV instance. Construction writes a marker entry
 * under keyPrefix, which key listing and removal then skip. get decodes only keys starting with
 * the VIDEO key name, as InsightVideo, and deletes any other key it is asked for. Each store
 * access is null-guarded, so with no MMKV instance writes do nothing and reads give zero, an empty
 * array or null.
 */
package unnamed

import android.os.Parcelable
import cn.melbezo.frodo.insight.InsightKey
import cn.melbezo.frodo.insight.entity.InsightVideo
import com.tencent.mmkv.MMKV

class InsightStore : InsightStorage {
    private val tagName = "MMKV"
    private val store = MMKV.mmkvWithID("insight.dat", MMKV.SINGLE_PROCESS_MODE)
    private val keyPrefix = "Insight"

    /**
     * The marker is written only when absent, so later constructions leave it alone.
     */
    init {
        if (store != null && !store.containsKey(keyPrefix)) {
            store.encode(keyPrefix, keyPrefix)
        }
    }

    override fun getCapacity(): Int {
        return 1024
    }

    override fun put(key: String?, value: Parcelable?) {
        // A null key or value is logged and dropped rather than written.
        if (key == null || value == null) {
            InsightLogger.log(tagName, "key:$key  value:$value")
            return
        }
        store?.encode(key, value)
    }

    /**
     * The count includes the marker entry, so it is one more than getKeys().size once the marker
     * exists.
     */
    override fun size(): Long {
        return store?.count() ?: 0
    }

    override fun getKeys(): Array<String> {
        val keys = store?.allKeys()
        val keyList: MutableList<String> = ArrayList()
        keys?.let {
            for (key in keys) {
                // The comparison ignores case, so a key differing from the marker only in letter
                // case is skipped too.
                if (keyPrefix.equals(key, true)) continue
                keyList.add(key)
            }
        }
        return keyList.toTypedArray()
    }

    override fun remove(vararg keys: String) {
        if (keys.size == 1) {
            InsightLogger.log(tagName, "remove keys size:${keys[0]}")
        } else {
            InsightLogger.log(tagName, "remove keys size:${keys.size}")
        }
        for (key in keys) {
            if (keyPrefix.equals(key, true)) continue
            store?.remove(key)
        }
    }

    override fun get(key: String): Parcelable? {
        if (key.startsWith(InsightKey.VIDEO.name)) {
            return store?.decodeParcelable(key, InsightVideo::class.java)
        }
        // A key of any other kind is deleted on its first read, so its stored value cannot be read
        // back afterwards.
        remove(key)
        return null
    }
}
