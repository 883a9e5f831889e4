/*
 * Static logging front end that forwards each call to the sink in the shared logger field and
 * drops calls while that field is null.
 */
package unnamed;

public class Log2 {
    public static LogSink logger;

    public static void info(Object... params) {
        // Reading the field once keeps the null check and the call on the same sink even if
        // another thread replaces it.
        LogSink sink = logger;
        if (sink != null) {
            sink.info(params);
        }
    }

    public static void debug(Object... params) {
        LogSink sink = logger;
        if (sink != null) {
            sink.debug(params);
        }
    }

    public static void flush() {
        LogSink sink = logger;
        if (sink != null) {
            sink.flush();
        }
    }

    public static void logException(Throwable e) {
        if (e == null)
            return;
        LogSink sink = logger;
        if (sink != null) {
            sink.info(e.getMessage());
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            if (stackTraceElements != null) {
                // Logs the message, then at most the top 12 frames; a 30-frame trace produces 12
                // frame lines.
                int limit = stackTraceElements.length > 12 ? 12 : stackTraceElements.length;
                for (int i = 0; i < limit; i++) {
                    StackTraceElement trace = stackTraceElements[i];
                    sink.info(trace.toString());
                }
            }
        }
    }
}
