/*
 * Process-wide holder of one lazily created RecycledViewPool. clearPool empties and drops the
 * pool, so the next getPool call builds and configures a new one.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

import com.dorririo.matuan.ui.tabs.holder.PostViewHolder

object RecycledViewPoolHolder {
    private var pool: RecyclerView.RecycledViewPool?
        = null

    fun clearPool() {
        pool?.clear()
        pool = null
    }

    fun getPool(): RecyclerView.RecycledViewPool {
        if (pool == null) {
            pool = RecyclerView.RecycledViewPool()
            try {
                // Any failure of this reflective write is swallowed, and the pool then keeps its
                // own value for that field.
                val declaredField = RecyclerView.RecycledViewPool::class.java.getDeclaredField("c")
                declaredField.isAccessible = true
                declaredField.set(pool, 8)
            } catch (e: Throwable) {
            }
            // The view-type key here is the PostViewHolder class's hash code, which is capped at
            // 10.
            pool?.setMaxRecycledViews(PostViewHolder::class.java.hashCode(), 10)
        }
        // Non-null here, because the pool was either just created above or kept from an earlier
        // call.
        return pool!!
    }
}
