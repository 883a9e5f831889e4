/*
 * Wraps ph1 as an InputStream for the entry named by an rh1 cache key. The first read calls
 * source.e with the key, and later reads skip that call. Each read is forwarded to the source and
 * its byte count is added to bytesRead. close closes the source on the first call only.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class CacheInputStream extends InputStream {

    public final ph1 source;
    public final rh1 cacheKey;
    public final byte[] singleByteArray;

    public boolean opened = false;
    public boolean closed = false;
    public long bytesRead;

    public CacheInputStream(ph1 source, rh1 cacheKey) {
        this.source = source;
        this.cacheKey = cacheKey;
        this.singleByteArray = new byte[1];
    }

    public final void open() throws IOException {
        if (!opened) {
            source.e(cacheKey);
            opened = true;
        }
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            source.close();
            closed = true;
        }
    }

    @Override
    public int read() throws IOException {
        // The byte is masked with 0xFF, so a stored 0xFF returns 255 rather than -1, which would
        // look like end of stream.
        return read(singleByteArray) != -1 ? singleByteArray[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        gj1.f(!closed);
        open();
        int bytesRead = source.read(buffer, offset, length);
        // End of stream returns -1 before the counter is touched, so bytesRead counts only
        // delivered bytes.
        if ((bytesRead == -1)) return -1;
        this.bytesRead += bytesRead;
        return bytesRead;
    }
}
