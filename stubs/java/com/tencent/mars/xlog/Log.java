// Stand-in for Tencent Mars xlog's Log (com.tencent.mars:mars-xlog): its native library cannot load
// on the JVM, so each log instance appends plain text lines to a file in its log folder, and the
// lines also go to android.util.Log while the console log is open.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Log {

    /** Writes one log line for the instance that ptr names. */
    public interface LogImp {
        void logV(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logD(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logI(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logW(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logE(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logF(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);
    }

    /** An open log: a name, its file, and the number that LogImp calls give. */
    public static class LogInstance {
        private final long ptr;
        private final File file;

        LogInstance(long ptr, File file) {
            this.ptr = ptr;
            this.file = file;
        }

        public long getPtr() {
            return ptr;
        }

        synchronized void write(String level, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            String text = "[" + level + "][" + time + "][" + pid + ", " + tid + (tid == maintid ? "*" : "") + "][" + tag
                    + "][" + filename + ", " + funcname + ", " + line + "][" + log + "\n";
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(text);
            } catch (IOException e) {
                android.util.Log.w("xlog", "cannot write " + file, e);
            }
        }
    }

    private static final Map<String, LogInstance> instances = new HashMap<>();
    private static final List<LogInstance> byPtr = new ArrayList<>();
    private static volatile boolean consoleLogOpen;

    private static final LogImp impl = new LogImp() {
        @Override
        public void logV(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
            write(android.util.Log.VERBOSE, "V", ptr, tag, filename, funcname, line, pid, tid, maintid, log);
        }

        @Override
        public void logD(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
            write(android.util.Log.DEBUG, "D", ptr, tag, filename, funcname, line, pid, tid, maintid, log);
        }

        @Override
        public void logI(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
            write(android.util.Log.INFO, "I", ptr, tag, filename, funcname, line, pid, tid, maintid, log);
        }

        @Override
        public void logW(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
            write(android.util.Log.WARN, "W", ptr, tag, filename, funcname, line, pid, tid, maintid, log);
        }

        @Override
        public void logE(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
            write(android.util.Log.ERROR, "E", ptr, tag, filename, funcname, line, pid, tid, maintid, log);
        }

        @Override
        public void logF(long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
            write(android.util.Log.ASSERT, "F", ptr, tag, filename, funcname, line, pid, tid, maintid, log);
        }
    };

    private static void write(int priority, String level, long ptr, String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        LogInstance instance;
        synchronized (Log.class) {
            instance = ptr >= 0 && ptr < byPtr.size() ? byPtr.get((int) ptr) : null;
        }
        if (instance != null) {
            instance.write(level, tag, filename, funcname, line, pid, tid, maintid, log);
        }
        if (consoleLogOpen || instance == null) {
            android.util.Log.println(priority, tag, log);
        }
    }

    public static LogImp getImpl() {
        return impl;
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    /**
     * Opens (or returns the already open) log named nameprefix, writing to
     * logDir/nameprefix.xlog.txt; cacheDir is made as the real one keeps its buffer there.
     */
    public static synchronized LogInstance openLogInstance(String logDir, String cacheDir, String nameprefix) {
        LogInstance instance = instances.get(nameprefix);
        if (instance == null) {
            File dir = new File(logDir);
            dir.mkdirs();
            new File(cacheDir).mkdirs();
            instance = new LogInstance(byPtr.size(), new File(dir, nameprefix + ".xlog.txt"));
            byPtr.add(instance);
            instances.put(nameprefix, instance);
        }
        return instance;
    }

    public static synchronized LogInstance getLogInstance(String nameprefix) {
        return nameprefix == null ? null : instances.get(nameprefix);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
