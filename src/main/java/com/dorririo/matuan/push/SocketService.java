/*
 * Keeps one SocketThread running inside a hellodaemon AbsWorkService and drives a heartbeat off
 * it. startWork calls startDaemonThread, which tears down any dead thread and its heartbeat and
 * posts runSocketThread to the shared handler thread. That post runs at once the first time and
 * after 10 s on a restart. startSocketThread builds and starts the thread with a listener that
 * restarts the cycle on disconnect and schedules a heartbeat on connect. The thread, subscription
 * and stop flag are static and shared by every service instance, while restartCount is per
 * instance and caps start attempts at five.
 */
package com.dorririo.matuan.push;

import android.content.Intent;
import android.os.IBinder;

import com.xdandroid.hellodaemon.AbsWorkService;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;
import rx.functions.Action1;
import unnamed.HandlerThreadHolder;
import unnamed.HeartbeatConfig;
import unnamed.Logger;
import rx.Observable;
import unnamed.SocketListener;
import unnamed.SocketThread;
import rx.Subscription;
import unnamed.TokenHelper;
import unnamed.XlogHelper;

public class SocketService extends AbsWorkService {
    /**
     * Set on connect; isWorkRunning reports true only while this is non-null and still subscribed.
     */
    public static Subscription heartbeatSubscription = null;

    /**
     * Current socket thread or null; assigned in startSocketThread and cleared by
     * stopDaemonThread.
     */
    public static SocketThread socketThread;

    /**
     * Set only by stopDaemonService and never cleared here. shouldStopService returns it.
     */
    public static Boolean daemonStopped = false;

    /**
     * Start attempts since the last connect or disconnect callback; startDaemonThread stops
     * posting once it reaches 5.
     */
    public int restartCount;

    public SocketService() {
        restartCount = 0;
    }

    public static SocketThread getSocketThread() {
        return socketThread;
    }

    public static void stopDaemonService() {
        XlogHelper.logDebug("socket_connect", "stop DaemonService");
        // The flag is set before AbsWorkService.cancelJobAlarmSub() runs, so shouldStopService already returns true by then.
        daemonStopped = true;
        AbsWorkService.cancelJobAlarmSub();
    }

    // stop daemon thread
    public static void stopDaemonThread() {
        XlogHelper.logDebug("socket_connect", "stop DaemonThread");
        try {
            if (null != socketThread) {
                // The finally block nulls the field even if close or interrupt throws, so a later
                // start is not blocked by a stale thread.
                socketThread.close();
                socketThread.interrupt();
                socketThread = null;
            }
        } catch (Exception e) {
            XlogHelper.logError("socket_connect", e);
        } finally {
            socketThread = null;
        }

        try {
            if (null != heartbeatSubscription) {
                // Unsubscribing cancels a pending heartbeat timer; errors are only logged, so
                // teardown still completes.
                heartbeatSubscription.unsubscribe();
                heartbeatSubscription = null;
            }
        } catch (Exception e) {
            XlogHelper.logError("socket_connect", e);
        }
    }

    /**
     * Resets the token on the caller's thread, then posts sendSync to the handler thread; if
     * socketThread is null when that runs, no sync is sent.
     */
    public static void resetTokenAndSync() {
        XlogHelper.logDebug("socket_connect", "reset token,ready to send sync package");
        TokenHelper.resetToken();
        HandlerThreadHolder.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != socketThread) socketThread.sendSync();
            }
        });
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // Work counts as running only while a heartbeat subscription is active, not merely while
        // the socket thread is alive.
        return null != heartbeatSubscription && !heartbeatSubscription.isUnsubscribed();
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        XlogHelper.logInfo("socket_connect", "DaemonService onBind" + intent);
        // No binder is offered, so binding clients receive null.
        return null;
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return daemonStopped;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        XlogHelper.logDebug("socket_connect", "DaemonService startWork");
        startDaemonThread();
    }

    @Override
    public void onServiceKilled(Intent intent) {
        XlogHelper.logInfo("socket_connect", "DaemonService onServiceKilled");
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        // Sets the static stop flag and cancels the job or alarm; the socket thread itself is torn
        // down only by stopDaemonThread.
        stopDaemonService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Synchronized on this service together with startSocketThread; a thread that is still alive
     * is left untouched.
     */
    public final synchronized void startDaemonThread() {
        if (null != socketThread && socketThread.isAlive()) {
            XlogHelper.logInfo("socket_connect", "DaemonThread is alive");
            return;
        }

        // Read before stopDaemonThread clears it: a restart after an earlier thread waits 10 s.
        boolean restart = null != socketThread;
        stopDaemonThread();

        // Once five attempts have passed with no connect or disconnect callback resetting the
        // count, no further start is posted from here.
        if (restartCount < 5) {
            XlogHelper.logInfo("socket_connect", "prepare DaemonThread");
            HandlerThreadHolder.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runSocketThread(SocketService.this);
                }
            }, restart ? 10 * 1000l : 0l);
        } else {
            XlogHelper.logInfo("socket_connect", "retry too many times");
        }
    }

    public final synchronized void startSocketThread() {
        try {
            Logger.i("socket_connect", "thread will restart");
            // Counted before construction, so a failing constructor still uses up one of the five
            // attempts.
            restartCount++;
            socketThread = new SocketThread(new SocketListener() {

                @Override
                public void onDisconnected() {
                    // A disconnect gives a fresh five attempts; startDaemonThread restarts only if
                    // this thread is no longer alive when it checks.
                    restartCount = 0;
                    // trigger daemon start
                    launchDaemonThread(SocketService.this);
                }

                @Override
                public void onConnected(HeartbeatConfig heartbeatConfig) {
                    // Cancels the earlier heartbeat before scheduling, so each connect leaves one
                    // pending timer.
                    restartCount = 0;
                    if (null != heartbeatSubscription && !heartbeatSubscription.isUnsubscribed()) {
                        heartbeatSubscription.unsubscribe();
                    }

                    // Observable.timer emits once after interval ms, so each connect schedules a
                    // single heartbeat, not a repeating one; by default it fires on RxJava's
                    // computation scheduler.
                    heartbeatSubscription = Observable.timer(heartbeatConfig.interval, TimeUnit.MILLISECONDS)
                            .doOnSubscribe(new Action0() {
                                @Override
                                public void call() {
                                    Logger.d(Thread.currentThread().getId() + " subscribe heartbeat");
                                }
                            }).doOnUnsubscribe(new Action0() {
                                @Override
                                public void call() {
                                    Logger.d(Thread.currentThread().getId() + " cancel heartbeat");
                                }
                            })
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    // Reads the static field when the timer fires; if
                                    // stopDaemonThread has cleared it, a start is requested
                                    // instead of a heartbeat.
                                    if (null != getSocketThread()) {
                                        getSocketThread().heartbeat();
                                    } else {
                                        launchDaemonThread(SocketService.this);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A timer error is logged and also triggers a start attempt.
                                    XlogHelper.logError("socket_connect", throwable);
                                    launchDaemonThread(SocketService.this);
                                }
                            });
                }
            });
            socketThread.start();
        } catch (Exception e) {
            XlogHelper.logError("socket_connect", e);
            // restartCount was already incremented above, so this retries only while fewer than
            // five attempts have been used.
            if (restartCount < 5) {
                startDaemonThread();
            }
        }
    }

    /**
     * Static wrappers that take the service explicitly; the listener callbacks and posted
     * runnables call through them.
     */
    public static void launchDaemonThread(SocketService service) {
        service.startDaemonThread();
    }

    public static void runSocketThread(SocketService service) {
        service.startSocketThread();
    }
}
