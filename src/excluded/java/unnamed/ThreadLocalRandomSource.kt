/*
 * Backs RandomWrapper with ThreadLocalRandom, fetching the current thread's generator on every
 * call instead of caching it, so one shared instance still gives each calling thread its own
 * generator.
 */
package unnamed

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : RandomWrapper() {
    override val impl: Random
        get() = ThreadLocalRandom.current()

    override fun nextDouble(until: Double): Double =ThreadLocalRandom.current().nextDouble(until)

    /**
     * Follows ThreadLocalRandom: from is inclusive, until exclusive, and from must be less than
     * until or IllegalArgumentException is thrown.
     */
    override fun nextInt(from: Int, until: Int): Int =ThreadLocalRandom.current().nextInt(from,until)

    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long,until: Long): Long = ThreadLocalRandom.current().nextLong(from,until)
}
