/*
 * Turns download callbacks into notifications keyed by task id. taskStart shows indeterminate
 * progress with a button that broadcasts the pause action. When a task ends, completion cancels
 * that notification and posts a new auto-cancel one under the same id, which opens the file
 * through FileProvider. A cancel or error instead updates the text and adds a resume button. The
 * builder field is reused across callbacks, so its actions are cleared before new ones are added.
 * The block, connection and progress callbacks do nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ContextProvider;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.solvevio.common.base.BaseApplication;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.dorririo.matuan.R;
import com.dorririo.matuan.delegate.CrashDelegate;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public class DownloadNotifier extends NotifierBase {
    /**
     * Shared by taskStart and the non-completed branch of taskEnd. The completed branch builds a
     * separate notification.
     */
    public NotificationCompat.Builder builder;   // 系统notification
    public String fileName;
    public String mimeType;

    public DownloadNotifier(Context context, String fileName, String mimeType) {
        super(context);
        this.fileName = fileName;
        this.mimeType = mimeType;
        // The channel id here must match the one the completed notification uses in taskEnd.
        this.builder = new NotificationCompat.Builder(context, "com.dorririo.matuan.download");
        this.builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        this.builder.setOngoing(true);
        // Repeated showNotification calls with this builder update the notification without
        // alerting again.
        this.builder.setOnlyAlertOnce(true);
        this.builder.setPriority(Notification.PRIORITY_MIN);
        // An app package says what it is; other files say where they come from.
        this.builder.setContentText("apk".equals(mimeType) ? "安装包下载中" : "来自示例应用");
        this.builder.setSmallIcon(R.mipmap.ic_launcher);
    }

    /**
     * Completion logs, scans non-apk files into media, then swaps the progress notification for a
     * tappable one. Canceled and error endings keep the ongoing builder, set text such as "paused"
     * or "download failed", and add a resume button. Any other cause keeps the previous text but
     * still gets the button.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
        XlogHelper.logDebug("DownloadManager", "taskEnd " + cause + " " + realCause + (" average speed: " + taskSpeed.averageSpeed()));

        // Clears the pause or start button left by taskStart so buttons do not build up.
        builder.mActions.clear();
        if (cause == EndCause.COMPLETED) {
            builder.setOngoing(false);
            builder.setProgress(1, 1, false);
            // An app package is not a picture: it stays out of the album, kept in the app's
            // download folder to install.
            boolean apk = "apk".equals(mimeType);
            try {
                // A failed scan is logged and reported only, and the completion notification is
                // still shown.
                if (!apk) FallbackProvider.INSTANCE.getFallback().scanMediaFile(task.getFile());
            } catch (Exception e) {
                e.printStackTrace();
                CrashDelegate.reportThrowable(e);
                XlogHelper.logError("DownloadManager", "download and broadcast completed with a error " + e + " |" + "path: " + task.getFile().getPath());
            }
            // The progress notification is cancelled before a new one is shown under the same task
            // id.
            DownloadManager.getInstance().cancelNotification(task.getId());

            ToastUtils.show(apk ? "安装包下载完成" : "已保存到本地相册");
            Context context = BaseApplication.getAppContext();
            // This local builder hides the field. The ongoing builder is left unused on this path.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.dorririo.matuan.download");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setContentTitle(fileName);
            // For apk the text reads "download complete, tap to install". Otherwise it reads
            // "downloaded to" followed by the folder name from MediaDownloader2.
            String done = apk ? "下载完成，点击安装" : "已下载到 " + MediaDownloader2.INSTANCE.lastPathSegment() + " 目录";
            builder.setTicker(fileName + "\n" + done);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentText(done);
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String authority = "com.dorririo.matuan.fileprovider";
            Uri uri;
            // The authority must match a provider declared for this file's location, and any
            // exception from getUriForFile is not caught here.
            uri = FileProvider.getUriForFile(BaseApplication.getAppContext(), authority, task.getFile());
            // Maps the stored type through MediaDownloader2 before setting it on the view intent.
            intent.setDataAndType(uri, MediaDownloader2.INSTANCE.mimeType(mimeType));//MIMEtype各个文件类型对应的类型
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getAppContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); // (int) System.currentTimeMillis(), 避免相同的pendingIntent合并
            builder.setContentIntent(pendingIntent);


            DownloadManager.getInstance().showNotification(task.getId(), builder.build());
            return;
        } else if (cause == EndCause.CANCELED) {
            builder.setContentText("已暂停");
        } else if (cause == EndCause.ERROR) {
            // An unknown host shows a network error toast ("network error, try again later"). Any
            // other error shows "download failed".
            if (realCause instanceof UnknownHostException) {
                ToastUtils.showError("网络异常，请稍后再试");
            } else {
                ToastUtils.showError("下载失败");
            }
            builder.setContentText("下载失败");
        }
        builder.setOngoing(false);

        // 默认没有给定图标,则这里统一用继续下载按钮
        Context context = ContextProvider.get();
        // setPackage limits the broadcast to this app. The task tag travels as a string, and a
        // null tag becomes "null".
        Intent intent = new Intent("com.dorririo.matuan.download.resume");
        intent.putExtra("_mama_task_tag", String.valueOf(task.getTag()));
        intent.setPackage(context.getPackageName());
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The task id is the request code, so each task's resume button keeps its own
        // PendingIntent and task tag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, task.getId(), intent, flag);
        // Icon 0 adds the button with no icon. The label reads "continue download".
        builder.addAction(new NotificationCompat.Action(0, "继续下载", pendingIntent));
        DownloadManager.getInstance().showNotification(task.getId(), builder.build());
    }

    /**
     * Per-block and per-progress callbacks are ignored, so the notification never shows a
     * percentage.
     */
    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {

    }

    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long increaseBytes, SpeedCalculator blockSpeed) {

    }

    /**
     * Shows the starting notification with indeterminate progress. A button is added only when
     * StatusUtil.getCurrentInfo returns null or its total length is not positive.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void taskStart(DownloadTask task) {
        XlogHelper.logDebug("DownloadManager", "taskStart");

        builder.setTicker("开始下载");
        builder.setContentTitle(task.getFilename() + "");
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setProgress(0, 0, true);

        Context context = ContextProvider.get();
        // Same request code as the resume intent in taskEnd, but the different action keeps the
        // two PendingIntents apart.
        Intent intent = new Intent("com.dorririo.matuan.download.pause");
        intent.putExtra("_mama_task_tag", String.valueOf(task.getTag()));
        intent.setPackage(ContextProvider.get().getPackageName());
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, task.getId(), intent, flag);

        builder.mActions.clear();

        // info is null when no breakpoint is known for the task.
        BreakpointInfo info = StatusUtil.getCurrentInfo(task);
        if (info == null || info.getTotalLength() <= 0) {
            builder.addAction(new NotificationCompat.Action(0, "开始下载", pendingIntent));
        }

        DownloadManager.getInstance().showNotification(task.getId(), builder.build());
    }

    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel snapshot) {

    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int contentLength, Map<String, List<String>> responseHeaderFields) {

    }

    @Override
    public void progress(DownloadTask task, long totalLength, SpeedCalculator taskSpeed) {

    }
}
