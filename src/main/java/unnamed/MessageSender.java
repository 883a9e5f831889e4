package unnamed;

import android.os.Message;

/**
 * Follows the shape of android.os.Handler's message methods, with messages addressed by an int
 * code.
 */
public interface MessageSender {
    boolean post(Runnable runnable);

    Message obtainEmptyMessage(int resId);

    boolean hasMessages(int resId);

    boolean sendEmptyMessage(int resId);

    boolean sendMessageDelayed(int resId, long resId2);

    void removeCallbacksAndMessages(Object token);

    Message obtainMessageWithValue(int what, Object value);

    Message obtainMessageWithArgs(int what, int arg1, int arg2);

    Message obtainMessageWithObject(int what, int arg1, int arg2, Object value);

    void removeMessages(int resId);
}
