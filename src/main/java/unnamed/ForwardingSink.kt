/*
 * An okio Sink that hands write, flush, timeout and close straight to the wrapped delegate.
 * Subclasses override single methods to act on the bytes, and toString shows the subclass name and
 * delegate.
 */
package unnamed

import java.io.IOException
import okio.Buffer
import okio.Sink
import okio.Timeout

abstract class ForwardingSink(delegate: Sink) : Sink {
    @JvmField val delegate = delegate

    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) = delegate.write(source, byteCount)

    @Throws(IOException::class)
    override fun flush() = delegate.flush()

    override fun timeout(): Timeout = delegate.timeout()

    @Throws(IOException::class)
    override fun close() = delegate.close()

    override fun toString() = "${javaClass.simpleName}($delegate)"
}
