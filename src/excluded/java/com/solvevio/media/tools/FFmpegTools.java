/*
 * Loads a native media library and bridges it to Java: isAvailable reports whether the library
 * could be loaded, and the native execute and cancel methods run and stop a command. Progress
 * reaches whichever callback was last set, carrying only the time value. Log messages pass through
 * one shared logger under a single lock, so calls from several threads reach it one at a time.
 */
package com.solvevio.media.tools;

import androidx.annotation.Keep;

import unnamed.FFmpegCallback;
import unnamed.FFmpegLogger;
import com.google.android.exoplayer2.util.LibraryLoader;
import unnamed.XlogHelper;

@Keep
public class FFmpegTools {
    /**
     * LibraryLoader tries to load both named libraries on first use and remembers the outcome, so
     * later isAvailable calls do not load them again.
     */
    private static final LibraryLoader mLibraryLoader = new LibraryLoader("ffmpeg", "frd-media");

    public static boolean isAvailable() {
        return mLibraryLoader.isAvailable();
    }

    /**
     * Holds only one callback, and each setCallback replaces the previous one.
     */
    private static FFmpegCallback mFFmpegCallback;

    private static final Object loggerMutex = new Object();
    private static final FFmpegLogger logger = new FFmpegLogger() {
        @Override
        public void log(String tag, Throwable throwable) {
            XlogHelper.logDebug(tag, throwable);
        }

        @Override
        public void log(String tag, int priority, String msg) {
            // Priorities 4 and 5 both go to error, and any value outside 0 to 5 is dropped without
            // logging.
            switch (priority) {
                case 0:
                    XlogHelper.logVerbose(tag, msg);
                    break;
                case 1:
                    XlogHelper.logDebug(tag, msg);
                    break;
                case 2:
                    XlogHelper.logInfo(tag, msg);
                    break;
                case 3:
                    XlogHelper.logWarn(tag, msg);
                    break;
                case 4:
                case 5:
                    XlogHelper.logError(tag, msg);
                    break;
            }
        }
    };

    public static void setCallback(FFmpegCallback callback) {
        mFFmpegCallback = callback;
    }

    // Reports the processed time (never negative) to the registered callback.
    private static void statistics(int frame, float fps, float quality, long size, int time, double bitrate, double speed) {
        // The field is read once into a local, so a setCallback(null) made between the check and
        // the call cannot cause a NullPointerException.
        FFmpegCallback callback = mFFmpegCallback;
        if (callback != null) {
            callback.onProgress(Math.max(time, 0));
        }
    }

    public static void log(String tag, Throwable throwable) {
        synchronized (loggerMutex) {
            logger.log(tag, throwable);
        }
    }

    public static void log(String tag, String msg) {
        // Messages without a priority are logged at 1, which maps to debug.
        log(tag, 1, msg);
    }

    public static void log(String tag, int priority, String msg) {
        synchronized (loggerMutex) {
            logger.log(tag, priority, msg);
        }
    }

    public static native int execute(String command);

    public static native void cancel();

}
