/*
 * Writes bytes from a segmented Buffer to an OutputStream, consuming the buffer from its head
 * segment. Each loop pass checks the timeout, copies at most one segment's unread bytes, then
 * advances the segment's read position and lowers the buffer size. Emptied segments are unlinked
 * and recycled. Flush and close pass through to the stream.
 */
package unnamed

import java.io.OutputStream

internal class OutputStreamSink(
        private val out: OutputStream,
        private val timeout: Timeout
) : Sink {

    override fun write(source: Buffer, byteCount: Long) {
        // Validates byteCount against the buffer's size before anything is consumed.
        checkOffsetAndCount(source.size, 0, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            timeout.throwIfReached()
            val head = source.head!!
            // The copy is capped by the bytes left in this segment; with remaining 10, pos 3 and
            // limit 8, toCopy is 5.
            val toCopy = minOf(remaining, head.limit - head.pos).toInt()
            out.write(head.data, head.pos, toCopy)

            head.pos += toCopy
            remaining -= toCopy
            source.size -= toCopy

            // A segment that has been read to its limit is dropped from the chain and returned to
            // the pool, so the next pass starts on the following segment.
            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }
        }
    }

    override fun flush() = out.flush()

    override fun close() = out.close()

    override fun timeout() = timeout

    override fun toString() = "sink($out)"
}
