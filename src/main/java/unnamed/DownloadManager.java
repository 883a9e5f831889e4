/*
 * Runs APK and resource downloads through the OkDownload library from one eagerly created
 * instance. The constructor prepares the download directory, a notification channel, a shared
 * queue configuration with a common User-Agent header, and the limit on parallel downloads; each
 * task then copies those headers. APK tasks are cached by a name-version key in tasks when
 * created, and also in startedTasks once startDownload enqueues them. installCompleted later looks
 * up a started task, checks the downloaded file, and either hands it to the installer or deletes
 * it.
 */
package unnamed;

import android.app.ContextProvider;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadMonitor;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

public class DownloadManager {

    /**
     * Created when the class loads, so the directory, channel and library setup below run on first
     * use of the class and call ContextProvider.get() at that time.
     */
    public static DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public final DownloadContext.QueueSet builder;
    // 下载目录
    public File downloadDir;
    public NotificationManager notificationManager;
    // 下载任务, taskKey : DownloadTask2
    public HashMap<String, DownloadTask2> tasks = new HashMap<>();
    // 已开始下载的任务, taskKey : DownloadTask2
    public HashMap<String, DownloadTask2> startedTasks = new HashMap<>();

    public DownloadManager() {

        String path = DownloadPathProvider.Companion.getInstance().getPath();
        downloadDir = new File(path);
        // A plain file sitting at the download path is removed so the directory can be created
        // there.
        if (downloadDir.isFile()) {
            FileOps.delete(downloadDir);
        }
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        notificationManager = (NotificationManager) ContextProvider.get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.dorririo.matuan.download", "下载", NotificationManager.IMPORTANCE_MIN);
            NotificationChannel priorityChannel = new NotificationChannel("com.dorririo.matuan.download", "下载", NotificationManager.IMPORTANCE_LOW);
            priorityChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            priorityChannel.enableVibration(false);
            priorityChannel.setSound(null, null);
            priorityChannel.setShowBadge(true);
            priorityChannel.enableLights(true);
            notificationManager.createNotificationChannel(priorityChannel);
        }

        // 设置公共的UA
        Map<String, List<String>> commonHeaders = new HashMap<>();
        // Every task built below copies these header fields from builder, so all requests carry
        // the same User-Agent.
        commonHeaders.put("User-Agent", Collections.singletonList(UserAgentProvider.getInstance().getUserAgent()));

        DownloadContext.QueueSet queueBuilder = new DownloadContext.QueueSet();
        // Progress callbacks come at most every 120 ms, already completed files are downloaded
        // again rather than skipped, any network type is allowed, and callbacks are posted to the
        // UI thread. These defaults apply to every batch made from builder.
        queueBuilder.setMinIntervalMillisCallbackProcess(120);
        queueBuilder.setParentPathFile(downloadDir);
        queueBuilder.setPassIfAlreadyCompleted(Boolean.FALSE);
        queueBuilder.setWifiRequired(false);
        queueBuilder.setAutoCallbackToUIThread(Boolean.TRUE);
        builder = queueBuilder;
        builder.setHeaderMapFields(commonHeaders);
        // At most five downloads run at once in the library's dispatcher.
        DownloadDispatcher.setMaxParallelRunningCount(5);

        // The monitor only logs start, end and resume decisions for every task.
        OkDownload.with().setMonitor(new DownloadMonitor() {
            @Override
            public void taskStart(DownloadTask task) {
                XlogHelper.logInfo("HermesDownload", "taskStart:" + task.getUrl());
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                XlogHelper.logInfo("HermesDownload", "taskEnd:" + task.getUrl() + " cause:" + cause + " realCause:" + realCause);
            }

            @Override
            public void taskDownloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
                XlogHelper.logInfo("HermesDownload", "taskDownloadFromBreakpoint:" + task.getUrl() + " info:" + info.toString());
            }

            @Override
            public void taskDownloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {
                XlogHelper.logInfo("HermesDownload", "taskDownloadFromBeginning:" + task.getUrl() + " info:" + info.toString() + " cause:" + cause);
            }
        });
    }

    public DownloadTask2 getOrCreateTask(ApkInfo task) {
        String key = taskKey(task);
        if (tasks.containsKey(key)) {
            return tasks.get(key);
        }

        try {
            // The URL is parsed first; if that throws, the error is logged and null is returned
            // without caching anything, so a later call tries again.
            XlogHelper.logInfo("HermesDownload", LoadRequest.parse(task.getUrl()).toString());
        } catch (Throwable t) {
            XlogHelper.logError("HermesDownload", t);
            return null;
        }

        Context context = ContextProvider.get();
        DownloadNotifier notifier = new DownloadNotifier(context, task.getFileName(), "apk");
        DownloadTask.Builder taskBuilder = new DownloadTask.Builder(task.getUrl(), downloadDir);
        taskBuilder.setFilename(task.getFileName());
        taskBuilder.setHeaderMapFields(builder.getHeaderMapFields());
        DownloadTask downloadTask = taskBuilder.build();
        // The tag holds the key, and the notifier replaces any existing listener, so the notifier
        // receives this task's callbacks.
        downloadTask.setTag(key);
        downloadTask.replaceListener(notifier);
        DownloadTask2 appTask = new DownloadTask2(task, downloadTask, notifier);

        tasks.put(key, appTask);
        return appTask;
    }

    public void enqueueTask(DownloadTask2 task2) {
        DownloadTask task = task2.getTask();
        // commit() produces a batch builder with the shared queue settings, and the task is
        // started with its own listener, the notifier set in getOrCreateTask.
        DownloadContext.Builder batch = builder.commit();
        batch.bindSetTask(task);
        batch.build().start(task.getListener(), false);
    }

    public void startDownload(ApkInfo task) {
        String key = taskKey(task);
        if (!tasks.containsKey(key)) {
            // Creation may fail and cache nothing, which the null check below catches.
            getOrCreateTask(task);
        }

        DownloadTask2 task2 = tasks.get(key);
        if (task2 == null) {
            ToastUtils.show("下载失败");
            return;
        }
        // The task is recorded as started before it is enqueued so findTask and installCompleted
        // can find it; calling again re-enqueues the same task object.
        startedTasks.put(key, task2);
        enqueueTask(task2);
    }

    public void downloadResource(String url, DownloadListener listener) {
        // The file name is the MD5 of the URL, so each URL maps to one file under the resources
        // directory.
        String md5 = Md5Util.md5(url);
        File resources = FileUtil.getInstance().getDir("resources");
        FileUtil.ensureDir(resources);

        DownloadTask.Builder taskBuilder = new DownloadTask.Builder(url, resources);
        taskBuilder.setFilename(md5);
        taskBuilder.setHeaderMapFields(builder.getHeaderMapFields());
        taskBuilder.setPassIfAlreadyCompleted(false);
        // Unlike APK tasks, callbacks for this task are not moved to the UI thread.
        taskBuilder.setAutoCallbackToUIThread(false);
        DownloadTask task = taskBuilder.build();
        // An existing file counts as done: the listener gets COMPLETED at once on the calling
        // thread, and no download starts.
        if (task.getFile().exists()) {
            listener.taskEnd(task, EndCause.COMPLETED, null);
            return;
        }

        task.setTag(url);

        DownloadContext.Builder batch = builder.commit();
        batch.bindSetTask(task);
        batch.build().start(listener, false);
    }

    public DownloadTask2 findTask(String key) {
        // A started task wins over a created-only entry, though both maps hold the same object
        // when the task was started through startDownload.
        DownloadTask2 task = startedTasks.get(key);
        return task == null ? tasks.get(key) : task;
    }

    public void cancelTask(DownloadTask2 task2) {
        DownloadTask task = task2.getTask();
        StatusUtil.getCurrentInfo(task);
        task.cancel();
    }

    public void deleteTask(DownloadTask task) {
        // Removing the breakpoint record keeps a later start of the same id from resuming, and the
        // file itself is deleted last.
        OkDownload.with().breakpointStore().remove(task.getId());
        OkDownload.with().downloadDispatcher().cancel(task.getId());
        FileOps.delete(task.getFile());
    }

    public boolean installCompleted(String key) {
        // Only tasks started through startDownload are considered; the method returns false when
        // none matches the key or its file does not exist yet.
        DownloadTask2 task2 = getInstance().startedTasks.get(key);
        if (task2 == null) {
            return false;
        }
        DownloadTask task = task2.getTask();
        if (task.getFile().exists()) {
            StatusUtil.getCurrentInfo(task);
            // The download's notification is dismissed before validation, whatever the result.
            getInstance().cancelNotification(task.getId());
            File file = task.getFile();
            // A file that fails to open as a JAR archive is deleted along with its resume data,
            // the task's callback, if any, receives onInvalidFile, and false is returned.
            if (!getInstance().isValidApk(file)) {
                // 删除文件
                getInstance().deleteTask(task);
                DownloadCallback listener = task2.getCallback();
                if (listener != null) {
                    listener.onInvalidFile();
                }
                return false;
            }
            ApkInstaller.install(ContextProvider.get(), file.getAbsolutePath());
            return true;
        }
        return false;
    }

    public void cancelNotification(int notificationId) {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    public void showNotification(int notificationId, Notification notification) {
        if (notificationManager == null || notification == null) {
            return;
        }
        notificationManager.notify(notificationId, notification);
    }

    public boolean isValidApk(File apk) {
        boolean isValid = false;
        long startTime = System.currentTimeMillis();
        try {
            // Opening a JarFile reads the archive's directory, so a truncated or non-archive file
            // throws; the file is closed at once because only readability is checked.
            new JarFile(apk).close();
            isValid = true;
        } catch (Exception e) {
            XlogHelper.logError("HermesDownload", e);
            isValid = false;
        } finally {
            XlogHelper.logError("HermesDownload", "cost:" + ((System.currentTimeMillis() - startTime)) + "ms validAPK:" + isValid);
        }
        return isValid;
    }

    public String taskKey(ApkInfo task) {
        // Example: name "app" and version "1.2" give "app-1.2.apk", so tasks with equal names and
        // versions share one entry.
        return String.format("%s-%s.apk", task.getName(), task.getVersion());
    }
}
