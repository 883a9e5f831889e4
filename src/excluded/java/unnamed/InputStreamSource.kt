/*
 * Adapts a java.io.InputStream to r74 by reading straight into the sink's tail buffer. Each read
 * calls timeout.f() first, copies only what fits in the 8192-byte tail, then advances the tail's
 * end and the sink's size.
 */
package unnamed

import java.io.IOException
import java.io.InputStream

class InputStreamSource(
    private val input: InputStream,
    private val timeout: s74
) : r74 {
    override fun read(sink: w64, byteCount: Long): Long {
        // A zero count returns 0 before the sign check, so zero never reaches the stream.
        if (byteCount == 0L) return 0L
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }

        try {
            timeout.f()
            val tail = sink.v0(1)
            // With tail.c at 8000 and byteCount 1000, the cap is min(1000, 192), so 192 bytes are
            // read.
            val maxToCopy = minOf(byteCount, (8192 - tail.c).toLong()).toInt()
            val bytesRead = input.read(tail.a, tail.c, maxToCopy)
            if (bytesRead == -1) {
                // When end of stream is hit and the tail holds no bytes (b equals c), it goes
                // through tail.b() and o74.b before -1 is returned.
                if (tail.b == tail.c) {
                    sink.a = tail.b()
                    o74.b(tail)
                }
                return -1
            }
            tail.c += bytesRead
            sink.f0(sink.k0() + bytesRead)
            return bytesRead.toLong()
        } catch (e: AssertionError) {
            // Only errors that f74.c accepts become IOException; all others are rethrown
            // unchanged.
            if (f74.c(e)) throw IOException(e)
            throw e
        }
    }

    override fun close() = input.close()

    override fun timeout(): s74 = timeout

    override fun toString() = "source($input)"
}
