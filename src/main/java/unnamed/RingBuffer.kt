/*
 * Keeps a FIFO queue in a circular array whose length stays a power of two, so wrap-around is a
 * bit mask instead of a modulo. head marks the oldest element and tail the next free slot; equal
 * indices mean empty, which is why addLast doubles the array the moment tail catches up with head.
 */
package unnamed

internal open class RingBuffer<T> {
    private var elements = arrayOfNulls<Any?>(16)
    private var head = 0
    private var tail = 0

    val isEmpty: Boolean
        get() = this.head == this.tail

    fun addLast(
        element: T
    ) {
        this.elements[this.tail] = element
        // Example: with 16 slots and tail 15, (15 + 1) and 15 gives 0.
        this.tail = (this.tail + 1) and (this.elements.size - 1)
        // Growing at once keeps head == tail meaning empty only; the array is never left full
        // between calls.
        if (this.tail == this.head) this.grow()
    }

    fun removeFirst(): T? {
        val i = this.head
        if (i == this.tail) return null
        val anyArray = this.elements
        val t = anyArray[i]
        // Clearing the slot drops the buffer's reference so the element can be collected.
        anyArray[i] = null
        this.head = (i + 1) and (anyArray.size - 1)
        @Suppress("UNCHECKED_CAST")
        return t as T
    }

    /**
     * Unrolls the full circle into a doubled array in queue order. Example: n 16, head 5: slots
     * 5..15 land at 0..10, slots 0..4 land at 11..15, then head becomes 0 and tail 16.
     */
    private fun grow() {
        val elements = this.elements
        val n = elements.size
        val out = arrayOfNulls<Any?>(n shl 1)
        var i = this.head
        elements.copyInto(
            out,
            startIndex = i
        )
        i = this.head
        // The destination offset elements.size - head is the count already copied, 11 in the
        // example above.
        elements.copyInto(
            out,
            elements.size - i,
            endIndex = i
        )
        this.elements = out
        this.head = 0
        this.tail = n
    }
}
