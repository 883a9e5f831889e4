package unnamed;

import android.annotation.SuppressLint;
import android.app.ContextProvider;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.solvevio.common.base.BaseApplication;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.dorririo.matuan.R;
import com.dorririo.matuan.delegate.CrashDelegate;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * Keeps one notification builder per instance and reuses it across the start and end callbacks.
 */
public class DownloadNotifier extends NotifierBase {
    public tm.c builder;   // 系统notification
    public String fileName;
    public String mimeType;

    public DownloadNotifier(Context context, String fileName, String mimeType) {
        super(context);
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.builder = new tm.c(context, "com.dorririo.matuan.download");
        this.builder.k(4);
        this.builder.p(true);
        this.builder.q(true);
        this.builder.r(Notification.PRIORITY_MIN);
        this.builder.i("来自示例应用");
        this.builder.t(R.mipmap.ic_launcher);
    }

    /**
     * On completion it shows a separate finished notification and returns. Cancel, error or any
     * other cause updates the progress notification and adds a resume button.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void c(l72 task, EndCause cause, Exception realCause, q72 taskSpeed) {
        XlogHelper.logDebug("DownloadManager", "taskEnd " + cause + " " + realCause + (" average speed: " + taskSpeed.a()));

        builder.b.clear();
        if (cause == EndCause.COMPLETED) {
            builder.p(false);
            builder.s(1, 1, false);
            try {
                // A save failure is logged and reported but does not stop the completed
                // notification.
                FallbackProvider.INSTANCE.getFallback().saveFile(task.n());
            } catch (Exception e) {
                e.printStackTrace();
                CrashDelegate.reportError(e);
                XlogHelper.logError("DownloadManager", "download and broadcast completed with a error " + e + " |" + "path: " + task.n().getPath());
            }
            DownloadManager.getInstance().cancelNotification(task.c());

            ToastUtils.show("已保存到本地相册");
            Context context = BaseApplication.getAppContext();
            // This local builder shadows the field, so the finished notification starts fresh and
            // carries none of the progress settings.
            tm.c builder = new tm.c(context, "com.dorririo.matuan.download");
            builder.t(R.mipmap.ic_launcher);
            builder.f(true);
            builder.r(Notification.PRIORITY_MIN);
            builder.j(fileName);
            builder.v(fileName + "\n已下载到 " + MediaDownloader.INSTANCE.lastPathSegment() + " 目录");
            builder.x(System.currentTimeMillis());
            builder.i("已下载到 " + MediaDownloader.INSTANCE.lastPathSegment() + " 目录");
            builder.k(4);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String authority = "com.dorririo.matuan.fileprovider";
            Uri uri;
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(BaseApplication.getAppContext(), authority, task.n());
            intent.setDataAndType(uri, MediaDownloader.INSTANCE.mimeType(mimeType));//MIMEtype各个文件类型对应的类型
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With FLAG_UPDATE_CURRENT, a repeated request code would overwrite an earlier
            // notification's intent. The time cast to int keeps the codes apart.
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getAppContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT); // (int) System.currentTimeMillis(), 避免相同的pendingIntent合并
            builder.h(pendingIntent);


            DownloadManager.getInstance().showNotification(task.c(), builder.b());
            return;
        } else if (cause == EndCause.CANCELED) {
            builder.i("已暂停");
        } else if (cause == EndCause.ERROR) {
            // Only UnknownHostException gets the network message. Every other error shows the
            // generic failure toast.
            if (realCause instanceof UnknownHostException) {
                ToastUtils.showError("网络异常，请稍后再试");
            } else {
                ToastUtils.showError("下载失败");
            }
            builder.i("下载失败");
        }
        builder.p(false);

        // 默认没有给定图标,则这里统一用继续下载按钮
        Context context = ContextProvider.get();
        Intent intent = new Intent("com.dorririo.matuan.download.resume");
        intent.putExtra("_mama_task_tag", String.valueOf(task.C()));
        // Restricting the intent to this package keeps the broadcast inside the app.
        intent.setPackage(context.getPackageName());
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // The action, package and request code 0 are the same for every task, so all resume
        // buttons share one PendingIntent. The latest task tag replaces earlier extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        builder.a(new tm.a(0, "继续下载", pendingIntent));
        DownloadManager.getInstance().showNotification(task.c(), builder.b());
    }

    @Override
    public void e(l72 task, int blockIndex, u72 info, q72 blockSpeed) {

    }

    @Override
    public void r(l72 task, int blockIndex, long increaseBytes, q72 blockSpeed) {

    }

    /**
     * Shows the starting notification with indeterminate progress. A button is added only when
     * StatusUtil.b returns null or its k() is not positive.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void a(l72 task) {
        XlogHelper.logDebug("DownloadManager", "taskStart");

        builder.v("开始下载");
        builder.j(task.b() + "");
        builder.p(true);
        builder.f(false);
        builder.s(0, 0, true);

        Context context = ContextProvider.get();
        Intent intent = new Intent("com.dorririo.matuan.download.pause");
        intent.putExtra("_mama_task_tag", String.valueOf(task.C()));
        intent.setPackage(ContextProvider.get().getPackageName());
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);

        builder.b.clear();

        v72 info = StatusUtil.b(task);
        if (info == null || info.k() <= 0) {
            builder.a(new tm.a(0, "开始下载", pendingIntent));
        }

        DownloadManager.getInstance().showNotification(task.c(), builder.b());
    }

    @Override
    public void l(l72 task, v72 info, boolean fromBreakpoint, g92.b snapshot) {

    }

    @Override
    public void u(l72 task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void p(l72 task, int blockIndex, int contentLength, Map<String, List<String>> responseHeaderFields) {

    }

    @Override
    public void f(l72 task, long totalLength, q72 taskSpeed) {

    }
}
