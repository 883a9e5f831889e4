/*
 * Builds string keys of the form name-millis_counter, where the shared atomic counter makes the
 * key from each call within one process distinct.
 */
package unnamed

import cn.melbezo.frodo.insight.InsightKey
import java.util.concurrent.atomic.AtomicLong

object IdGenerator {
  private val counter = AtomicLong()

  fun generateKey(insightKey: InsightKey): String {
    return "${insightKey.name}-${System.currentTimeMillis()}_${counter.incrementAndGet()}"
  }
}
