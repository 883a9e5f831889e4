package unnamed

import android.os.Parcelable

/**
 * A key-value store of the monitoring SDK's pending records, with a capacity in records.
 */
interface InsightStorage {
    fun getCapacity(): Int

    fun put(key: String?, value: Parcelable?)

    fun size(): Long

    fun getKeys(): Array<String>

    fun remove(vararg keys: String)

    fun get(key: String): Parcelable?
}
