/*
 * Every method body is empty, so calls produce no output; arguments are still evaluated by the
 * caller.
 */
package unnamed;

// Logging hooks that do nothing.
public final class LogUtils {
    public static void printLocation() {
    }

    public static void printWithLocation(String format, Object arg1, Object arg2, Object arg3) {
    }

    public static void print(String msg) {
    }

    public static void printFormat(String format, Object arg) {
    }
}
