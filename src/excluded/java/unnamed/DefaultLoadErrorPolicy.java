/*
 * Decides when and how often a failed load is retried, based on the exception type, error count
 * and data type.
 */
package unnamed;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DefaultLoadErrorPolicy implements LoadErrorPolicy {
  public final int minRetryCount;

  public DefaultLoadErrorPolicy() {
    this(-1);
  }

  public DefaultLoadErrorPolicy(int minRetryCount) {
    this.minRetryCount = minRetryCount;
  }

  @Override
  public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
    IOException exception = loadErrorInfo.exception;
    // Parser, file-not-found, cleartext-not-permitted and unexpected-loader errors return
    // Long.MIN_VALUE + 1; other errors wait (errorCount - 1) seconds capped at 5000 ms, so the
    // third error waits 2000 ms and the tenth 5000 ms.
    return exception instanceof ParserException || exception instanceof FileNotFoundException
        || exception instanceof HttpDataSource.CleartextNotPermittedException
        || exception instanceof Loader.UnexpectedLoaderException ? -9223372036854775807L:
        Math.min((loadErrorInfo.errorCount - 1) * 1000, 5000);
  }

  @Override
  public int getMinimumLoadableRetryCount(int dataType) {
    int retryCount = minRetryCount;
    // A count of -1 means none was configured: data type 7 then gets 6 retries and every other
    // type gets 3.
    return retryCount != -1 ? retryCount : dataType == 7 ? 6 : 3;
  }

  @Override
  public void handleLoadTaskEnd(long loadTaskId) {
    LoadErrorHelper.onLoadTaskEnd(this, loadTaskId);
  }
}
