/*
 * Pools fixed-size Chunk buffers. availableBuffers works as a stack whose live part is indexes 0
 * to availableCount - 1. allocate pops from its top, or makes a new chunk when it is empty, while
 * release and returnBuffers push chunks back and grow the array as needed. allocatedCount tracks
 * chunks handed out and not yet returned, and trim uses it with targetSize to decide how many idle
 * chunks to keep, preferring chunks carved from backingArray. Each method that changes this state
 * is synchronized on the pool, and returnBuffers wakes any thread waiting on the pool's monitor.
 */
package unnamed;

import java.util.Arrays;

public final class BufferPool implements Allocator {
    public final boolean cacheEnabled;
    public int targetSize;
    public int allocatedCount;
    public final byte[] backingArray;
    public final int bufferSize;
    public int availableCount;
    public Chunk[] availableBuffers;
    public final Chunk[] singleItemArray;

    public BufferPool(boolean cacheEnabled, int bufferSize, int initialBufferCount) {
        Assertions.checkArgument(bufferSize > 0);
        Assertions.checkArgument(initialBufferCount >= 0);
        this.cacheEnabled = cacheEnabled;
        this.bufferSize = bufferSize;
        this.availableCount = initialBufferCount;
        // The 100 spare slots above the initial count let chunks made by allocate come back
        // without growing the array at once.
        this.availableBuffers = new Chunk[initialBufferCount + 100];
        if (initialBufferCount > 0) {
            // One shared array holds all initial chunks back to back; 3 chunks of 64 bytes give
            // 192 bytes, with chunks starting at offsets 0, 64 and 128.
            this.backingArray = new byte[initialBufferCount * bufferSize];
            for (int i = 0; i < initialBufferCount; i++) {
                this.availableBuffers[i] = new Chunk(backingArray, i * bufferSize);
            }
        } else {
            this.backingArray = null;
        }
        this.singleItemArray = new Chunk[1];
    }

    public BufferPool(boolean cacheEnabled, int bufferSize) {
        this(cacheEnabled, bufferSize, 0);
    }

    @Override
    public synchronized void release(Chunk chunk) {
        // The one-element array is reused so that release can go through returnBuffers without
        // creating an array on each call.
        singleItemArray[0] = chunk;
        returnBuffers(singleItemArray);
    }

    @Override
    public synchronized Chunk allocate() {
        Chunk chunk;
        // Counted for reused and newly created chunks alike.
        allocatedCount++;
        if (availableCount > 0) {
            Chunk[] chunkArr = availableBuffers;
            int i = availableCount - 1;
            availableCount = i;
            chunk = chunkArr[i];
            Assertions.checkNotNull(chunk);

            // Clearing the popped slot keeps the pool from holding a reference to a chunk it has
            // handed out.
            availableBuffers[availableCount] = null;
        } else {
            // A new chunk gets its own array of bufferSize bytes, so it never shares backingArray.
            chunk = new Chunk(new byte[bufferSize], 0);
        }
        return chunk;
    }

    /**
     * Drops available buffers that are not needed to reach the target size.
     *
     * <p>Buffers backed by {@link #backingArray} are kept in preference to other buffers.
     */
    @Override
    public synchronized void trim() {
        // Example: targetSize 1000 and bufferSize 256 give 4 buffers; with 1 allocated, 3 idle
        // chunks are kept.
        int targetBufferCount = BufferUtil.ceilDivide(targetSize, bufferSize);
        int targetAvailableBuffers = Math.max(0, targetBufferCount - allocatedCount);
        if (targetAvailableBuffers >= availableCount) {
            // We're already at or below the target.
            return;
        }
        if (backingArray != null) {
            // Move the buffers backed by the shared array to the front so that they are the ones kept.
            int lastNonNullBufferIndex = availableCount - 1;
            int swapTo = 0;
            // Two-pointer pass: swapTo skips backing-array chunks from the front,
            // lastNonNullBufferIndex skips other chunks from the back, and mismatched pairs are
            // swapped. At the end swapTo counts the backing-array chunks, which all sit at the
            // front.
            while (swapTo <= lastNonNullBufferIndex) {
                Chunk testedBuffer = availableBuffers[swapTo];
                Assertions.checkNotNull(testedBuffer);
                if (testedBuffer.data == backingArray) {
                    swapTo++;
                } else {
                    Chunk lastNonNullBuffer = availableBuffers[lastNonNullBufferIndex];
                    Assertions.checkNotNull(lastNonNullBuffer);

                    if (lastNonNullBuffer.data != backingArray) {
                        lastNonNullBufferIndex--;
                    } else {
                        availableBuffers[swapTo++] = lastNonNullBuffer;
                        availableBuffers[lastNonNullBufferIndex--] = testedBuffer;
                    }
                }
            }
            // Raising the target to swapTo means no backing-array chunk is dropped.
            targetAvailableBuffers = Math.max(targetAvailableBuffers, swapTo);
            if (targetAvailableBuffers >= availableCount) {
                // We're already at or below the target.
                return;
            }
        }
        // Slots past the new count are nulled, so the pool no longer references the dropped
        // chunks.
        Arrays.fill(availableBuffers, targetAvailableBuffers, availableCount, null);
        availableCount = targetAvailableBuffers;
    }

    @Override
    public synchronized void returnBuffers(Chunk[] buffers) {
        // Growth doubles the array or, if doubling is too small, makes it just large enough for
        // every returned chunk.
        if (buffers.length + availableCount >= availableBuffers.length) {
            availableBuffers =
                    Arrays.copyOf(
                            availableBuffers, Math.max(availableBuffers.length * 2, availableCount + buffers.length));
        }
        for (Chunk buffer : buffers) {
            availableBuffers[availableCount++] = buffer;
        }
        allocatedCount -= buffers.length;
        notifyAll();
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    public synchronized int getAllocatedSize() {
        // Bytes in chunks handed out: 3 outstanding 256-byte chunks give 768.
        return allocatedCount * bufferSize;
    }

    public synchronized void reset() {
        if (cacheEnabled) {
            // Dropping the target to 0 trims every idle chunk except those backed by backingArray;
            // if targetSize is already 0, no trim runs.
            setTargetSize(0);
        }
    }

    public synchronized void setTargetSize(int targetSize) {
        // Only a decrease trims. Raising the target just stores it, and chunks are kept as they
        // are returned.
        boolean targetSizeDecreased = targetSize < this.targetSize;
        this.targetSize = targetSize;
        if (targetSizeDecreased) {
            trim();
        }
    }
}
