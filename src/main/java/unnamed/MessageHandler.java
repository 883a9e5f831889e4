package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler that {@link CallbackBatcher} drives its batches through, by message code.
 */
public final class MessageHandler extends Handler {

  public MessageHandler(Looper looper, Handler.Callback callback) {
    super(looper, callback);
  }

  public void sendNow(int what) {
    sendEmptyMessage(what);
  }

  public void sendDelayed(int what, long delayMillis) {
    sendEmptyMessageDelayed(what, delayMillis);
  }

  public boolean hasPending(int what) {
    return hasMessages(what);
  }

  public void removePending(int what) {
    removeMessages(what);
  }
}
