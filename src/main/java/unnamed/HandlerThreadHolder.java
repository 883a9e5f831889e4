/*
 * Supplies one lazily started, background-priority handler thread whose post methods pass
 * runnables to a TaskHandler bound to its looper.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.Process;

public final class HandlerThreadHolder {

    public volatile static PriorityHandlerThread instance;

    public static PriorityHandlerThread getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see only a fully
        // built thread, and the second check stops two callers from each creating one.
        if (instance == null) {
            synchronized (PriorityHandlerThread.class) {
                if (instance == null) {
                    instance = new PriorityHandlerThread("PHT", Process.THREAD_PRIORITY_BACKGROUND);
                }
            }
        }
        return instance;
    }

    public static class PriorityHandlerThread extends HandlerThread {

        public final TaskHandler handler;

        public void post(Runnable runnable) {
            handler.execute(runnable);
        }

        public void postDelayed(Runnable runnable, long delayTime) {
            handler.executeDelayed(runnable, delayTime);
        }

        public void postAtFront(Runnable runnable) {
            handler.executeAtFront(runnable);
        }

        public PriorityHandlerThread(String name, int priority) {
            super(name, priority);
            // start() must come before getLooper(), which returns null for a thread that has not
            // started and otherwise waits until the looper exists.
            start();
            handler = new TaskHandler(getLooper());
        }
    }
}
