/*
 * Handler-style messaging contract: post runnables, send or delay messages by what code, query or
 * remove them, and obtain Message objects carrying arguments or a value.
 */
package unnamed;

import android.os.Message;

public interface MessageSender {
    boolean post(Runnable runnable);

    Message obtainEmptyMessage(int what);

    boolean hasMessages(int what);

    boolean sendEmptyMessage(int what);

    boolean sendMessageDelayed(int what, long delayMillis);

    void removeCallbacksAndMessages(Object token);

    Message obtainMessageWithValue(int what, Object value);

    Message obtainMessageWithArgs(int what, int arg1, int arg2);

    Message obtainMessageWithObject(int what, int arg1, int arg2, Object value);

    void removeMessages(int what);
}
