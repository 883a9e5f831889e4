/*
 * Sends log calls at levels 0 to 5 (verbose, debug, info, warn, error, fatal) to the native xlog
 * instance that initXlog opens. Each entry is tagged with the calling file, method and line, read
 * from the thread's stack. Until initXlog has set initialized, or while no instance is found under
 * processName, entries go to Logger.d with the same caller details. Every public logging method
 * ends in log with a stack depth of 5.
 */
package unnamed;

import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.melsania.framework.exception.ServiceNotFoundException;

import com.tencent.mars.xlog.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class XlogHelper {

    /**
     * log checks this flag before any native call and uses the Logger.d path while it is false.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean();

    /**
     * Holds the name given to initXlog; getLogInstancePtr looks up the native instance by this
     * name.
     */
    public static final AtomicReference<String> processName = new AtomicReference<>();

    public static boolean debugEnabled;

    /**
     * 记录错误日志的方法
     *
     * @param obj 要记录异常的对象.
     */
    public static void logError(final String tag, final Object obj) {
        log(4, tag, obj, 5);
    }

    /**
     * 记录跟踪日志
     *
     * @param tag 标签
     * @param obj 要记录的对象
     */
    public static void logVerbose(final String tag, final Object obj) {
        log(0, tag, obj, 5);
    }

    /**
     * Also switches xlog console output, so the flag and the console setting stay in step only
     * when changed through this method.
     */
    public static void setDebug(final boolean enable) {
        XlogHelper.debugEnabled = enable;
        Log.setConsoleLogOpen(enable);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * A failure before initialized is set leaves it false, so logging keeps using the fallback;
     * the throwable is printed and not rethrown. Outside the main process, the instance name gets
     * StatManager's process suffix. The time taken is logged at verbose level.
     */
    public static void initXlog(final File logDir, final File cacheDir, final String projectName) {
        try {
            final long before = SystemClock.elapsedRealtime();
            processName.set(projectName);
            loadNativeLibrary("marsxlog");
            Log.openLogInstance(logDir.getAbsolutePath(), cacheDir.getAbsolutePath(), projectName + (StatManager.getInstance().isMainProcess() ? "" : StatManager.getProcessSuffix()));
            initialized.set(true);
            final long now = SystemClock.elapsedRealtime();
            logVerbose("Exception", "xlog init cost:" + (now - before) + " ms");
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载c++库
     *
     * @param name 要加载的名字.
     */
    public static void loadNativeLibrary(final String name) {
        // Uses the NativeLoader service when it is registered. Only a ServiceNotFoundException
        // falls back to System.loadLibrary; other exceptions propagate.
        try {
            AppUtils.getService(NativeLoader.class).loadLibrary(name);
        } catch (final ServiceNotFoundException e) {
            System.loadLibrary(name);
        }
    }

    /**
     * depth indexes the array from Thread.getStackTrace, so its meaning depends on the helper
     * frames above the caller; a depth out of range throws, and log catches that. Returns the file
     * name, the method name, the line as a string, and the method name with its first letter
     * upper-cased, or "null".
     */
    public static String[] getCallerInfo(final int depth) {

        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();

        // 调用文件名
        final String className = ste[depth].getFileName();
        // 调用方法名
        final String methodName = ste[depth].getMethodName();
        // 调用行号
        final int lineNumber = ste[depth].getLineNumber();

        final String methodNameShort = methodName == null ? "null" : methodName.substring(0,
                1).toUpperCase() + methodName.substring(1);

        return new String[]{String.valueOf(className), String.valueOf(methodName),
                String.valueOf(lineNumber), methodNameShort};
    }

    /**
     * With two or more arguments, it writes a leading newline and then one line per argument, so
     * ("a", null) gives "\nParam[0] = a\nParam[1] = null\n". With exactly one, it writes just its
     * string or "null". log always passes a single argument.
     */
    public static String formatParams(final Object... params) {
        final StringBuilder info = new StringBuilder();
        if (params.length > 1) {
            info.append("\n");
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    info.append("Param").append("[").append(i).append("]").append(" = ").append("null").append("\n");
                } else {
                    info.append("Param").append("[").append(i).append("]").append(" = ").append(params[i].toString()).append("\n");
                }
            }
        } else {
            if (params[0] == null) {
                info.append("null");
            } else {
                info.append(params[0].toString());
            }
        }
        return info.toString();
    }

    public static void logDebug(final String tag, final Object params) {
        log(1, tag, params, 5);
    }

    public static void logInfo(final String tag, final Object params) {
        log(2, tag, params, 5);
    }

    public static void logWarn(final String tag, final Object params) {
        log(3, tag, params, 5);
    }

    public static void logThrowable(final Throwable throwable) {
        logError("Exception", throwable);
    }

    /**
     * If the caller lookup fails, the defaults DefaultClass, DefaultMethod and -1 are kept. An
     * empty tag is replaced by the caller's file name. Levels outside 0 to 5 write nothing to
     * xlog. An exception while writing is reported through logThrowable at error level.
     */
    public static void log(final int level, final String tag, final Object params, final int skipDepth) {

        String line = "-1", methodName = "DefaultMethod", className = "DefaultClass";
        try {
            final String[] logInfo = getCallerInfo(skipDepth);
            className = logInfo[0];
            methodName = logInfo[1];
            line = logInfo[2];
        } catch (final Exception ignore) {

        }

        try {
            final String logTag = TextUtils.isEmpty(tag) ? className : tag;
            // getLogInstancePtr returns -1 when no instance is registered under processName, so
            // this routes to the fallback.
            if (!initialized.get() || getLogInstancePtr() < 0) {
                Logger.d(level, logTag, line + " " + methodName + " " + Thread.currentThread().getName() + " " + formatParams(params));
            } else {
                // Each native call gets the instance pointer, the tag, the caller's file, method
                // and line, the process id, the current and main thread ids, and the formatted
                // message.
                switch (level) {
                    case 0:
                        Log.getImpl().logV(getLogInstancePtr(), logTag, className, methodName, Integer.parseInt(line), Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), formatParams(params));
                        break;
                    case 1:
                        Log.getImpl().logD(getLogInstancePtr(), logTag, className, methodName, Integer.parseInt(line), Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), formatParams(params));
                        break;
                    case 2:
                        Log.getImpl().logI(getLogInstancePtr(), logTag, className, methodName, Integer.parseInt(line), Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), formatParams(params));
                        break;
                    case 3:
                        Log.getImpl().logW(getLogInstancePtr(), logTag, className, methodName, Integer.parseInt(line), Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), formatParams(params));
                        break;
                    case 4:
                        Log.getImpl().logE(getLogInstancePtr(), logTag, className, methodName, Integer.parseInt(line), Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), formatParams(params));
                        break;
                    case 5:
                        Log.getImpl().logF(getLogInstancePtr(), logTag, className, methodName, Integer.parseInt(line), Process.myPid(), Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), formatParams(params));
                        break;
                }
            }
        } catch (final Exception e) {
            logThrowable(e);
        }
    }

    /**
     * Returns the native pointer of the instance registered under processName, or -1 if none
     * exists.
     */
    public static long getLogInstancePtr() {
        final Log.LogInstance instance = Log.getLogInstance(processName.get());
        if (instance != null) {
            return instance.getPtr();
        }
        return -1;
    }
}
