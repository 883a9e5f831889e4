/*
 * Turns activity lifecycle callbacks into app-level foreground and background transitions for
 * statistics, skipping one configured activity class. The first tracked resume while flagged as
 * background calls reportBackground, which stores resume timestamps and reports the background
 * interval that just ended. A tracked stop while in foreground calls reportForeground only when
 * StatManager says to enter background or the screen is off; that reports the foreground interval
 * and clears the resume timestamps. The timestamps and the isBackground flag are static, so every
 * instance shares them.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.solvevio.analytics.stat.AppForegroundStateManager;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public ForegroundListener listener;
    /**
     * Compared with != against the exact runtime class, so a subclass of it is still tracked.
     */
    public Class<?> ignoredActivityClass;

    public static long resumeTime;
    /**
     * Monotonic milliseconds (nanoTime divided by a million) used for durations, while resumeTime
     * holds wall-clock milliseconds for the reported start and end.
     */
    public static long resumeNanos;
    public static long stopTime;
    public static long stopNanos;

    /**
     * Starts true so the very first tracked resume counts as leaving background.
     */
    public static boolean isBackground = true;

    public ForegroundTracker(ForegroundListener listener, Class<? extends Activity> ignoredClazz, ReportConfig config) {
        this.listener = listener;
        ignoredActivityClass = ignoredClazz;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity.getClass() != ignoredActivityClass) {
            AppForegroundStateManager.getInstance().onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity.getClass() != ignoredActivityClass) {
            XlogHelper.logInfo("Stat-AppForeground", activity.getClass().getSimpleName() + " Resumed");
            // Only the first resume after a background transition reports; further resumes while
            // in foreground skip it.
            if (isBackground) {
                isBackground = false;
                reportBackground(activity, listener);
            }
            if (listener != null) listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getClass() != ignoredActivityClass) {
            XlogHelper.logInfo("Stat-AppForeground", activity.getClass().getSimpleName() + " Paused");
            if (listener != null) listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.getClass() != ignoredActivityClass) {
            XlogHelper.logInfo("Stat-AppForeground", activity.getClass().getSimpleName() + " Stopped");
            // If neither condition holds the app stays flagged foreground and the next tracked
            // stop checks again.
            if (!isBackground) {
                boolean collect = StatManager.getInstance().shouldEnterBackground();
                boolean screenOff = isScreenOff(AppUtils.getApplicationContext());
                if (collect || screenOff) {
                    isBackground = true;
                    reportForeground(activity, listener);
                    if (listener != null) listener.onEnterBackground(collect);
                }
            }
            AppForegroundStateManager.getInstance().onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getClass() != ignoredActivityClass) {
            if (listener != null) {
                listener.onActivityDestroyed(activity);
            }
        }
    }

    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // API 20 and later use isInteractive, older releases use isScreenOn; without a
            // PowerManager the screen counts as on.
            if (Build.VERSION.SDK_INT >= 20) {
                return !pm.isInteractive();
            }
            return !pm.isScreenOn();
        }
        return false;
    }

    public final void reportForeground(Activity activity, ForegroundListener collector) {
        stopTime = System.currentTimeMillis();
        stopNanos = System.nanoTime() / 1000 / 1000;

        // Zero resume timestamps mean no foreground start was stored since the last report, so
        // nothing is sent; clearing them afterwards keeps the same interval from being reported
        // twice.
        if (resumeTime > 0 && resumeNanos > 0) {
            // elapsed time in seconds
            long duration = stopNanos / 1000 - resumeNanos / 1000;
            // Each millisecond value is truncated to whole seconds before subtracting: resumeNanos
            // 125900 and stopNanos 131100 give 131 - 125 = 6 seconds.
            long start = resumeTime;
            long end = stopTime;
            SessionInfo sessionInfo = collector != null ? collector.getSessionInfo() : null;
            StatManager.getInstance().onStateChanged(activity, false, duration, start, end);

            reportState("foreground", start, end, duration, sessionInfo);
            resumeTime = 0;
            resumeNanos = 0;

            XlogHelper.logInfo("Stat-AppForeground", "report foreground state action");
        }
    }

    public final void reportState(String type, long start, long end, long duration, SessionInfo sessionInfo) {
    }

    public final void reportBackground(Activity activity, ForegroundListener collector) {
        resumeTime = System.currentTimeMillis();
        resumeNanos = System.nanoTime() / 1000 / 1000;
        SessionInfo sessionInfo = collector != null ? collector.getSessionInfo() : null;

        // Reports when a stop was recorded, or when the session carries user info even with no
        // stop yet, as on the first resume.
        if ((stopTime > 0 && stopNanos > 0) || (sessionInfo != null && sessionInfo.getUserInfo() != null)) {
            long duration = 0;
            long start = resumeTime;
            long end = stopTime;

            // elapsed time in seconds
            duration = resumeNanos / 1000 - stopNanos / 1000;

            // With no recorded stop, such as the first resume, the interval collapses to the
            // current time with zero duration instead of measuring from zero.
            if (stopNanos == 0) {
                start = System.currentTimeMillis();
                end = start;
                duration = 0;
            }

            // end holds the earlier stop time and start the later resume time, so passing end
            // first gives the background interval in chronological order.
            StatManager.getInstance().onStateChanged(activity, true, duration, end, start);
            reportState("background", end, start, duration, sessionInfo);

            stopTime = 0;
            stopNanos = 0;
        }
    }
}
