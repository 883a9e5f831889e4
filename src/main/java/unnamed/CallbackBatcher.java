/*
 * Singleton that repeatedly trims registered lists of Batch callbacks on the main looper. Each
 * pass of message 101 trims every list and drops lists that end up empty. While any list remains,
 * the pass reschedules itself after a delay of limit, 96 by default.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class CallbackBatcher {

  private static final int CALL_INTERVAL = 96;

  public final MessageHandler handler;
  public final List<List<Batch>> batches;
  public static final CallbackBatcher instance = new CallbackBatcher();
  public int limit;

  public abstract static class Batch {

    public abstract boolean isBlocking();

    public boolean isDeferred() {
      return false;
    }
  }

  public CallbackBatcher() {
    limit = CALL_INTERVAL;
    batches = new LinkedList<>();
    handler = new MessageHandler(
        Looper.getMainLooper(),
        new Handler.Callback() {
          public boolean handleMessage(Message msg) {
            // Other message codes return false, so this callback leaves them unhandled.
            if (msg.what == 101) {
              Iterator<List<Batch>> iterate = batches.iterator();
              while (iterate.hasNext()) {
                List<Batch> batch = iterate.next();
                trim(batch);
                if (batch.isEmpty()) {
                  iterate.remove();
                }
              }
              if (!batches.isEmpty()) {
                handler.sendDelayed(101, limit);
              }
              return true;
            }
            return false;
          }
        });
  }

  public static CallbackBatcher getInstance() {
    return instance;
  }

  /**
   * Example: [A, deferred B, C, blocking D, E] becomes [B, D, E]; A and C go, B stays, and nothing
   * from D onward is touched.
   */
  public final void trim(List<Batch> batch) {
    Iterator<Batch> iterator = batch.iterator();
    while (iterator.hasNext()) {
      Batch callback = iterator.next();
      if (callback.isBlocking()) {
        return;
      }
      if (callback.isDeferred()) {
        continue;
      }
      iterator.remove();
    }
  }

  public void enqueue(List<Batch> batch) {
    // contains uses List equality, so a different list with equal elements is also rejected.
    if (batch == null || batch.isEmpty() || batches.contains(batch)) {
      return;
    }

    batches.add(batch);
    // The batch is added before trimming, so a list emptied here stays until the next pass removes
    // it.
    trim(batch);

    // A pass starts only when none is pending, so repeated enqueues do not stack messages.
    if (!handler.hasPending(101)) {
      handler.sendNow(101);
    }
  }

  public void remove(List<Batch> batch) {
    if (batches.remove(batch)) {
      trim(batch);
      // Cancel the pending message once there are no more batches to process.
      if (batches.isEmpty() && handler.hasPending(101)) {
        handler.removePending(101);
      }
    }
  }
}
