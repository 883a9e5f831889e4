package unnamed;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

/**
 * OkDownload listener for ResourceManager's downloads: every callback does nothing unless
 * overridden, and getResourceKey(task) gives the resource key a task was tagged with.
 */
public abstract class ResourceDownloadListener extends DownloadListener3 {

    @Override
    protected void started(DownloadTask task) {
    }

    @Override
    public void completed(DownloadTask task) {
    }

    @Override
    protected void canceled(DownloadTask task) {
    }

    @Override
    public void error(DownloadTask task, Exception realCause) {
    }

    @Override
    protected void warn(DownloadTask task) {
    }

    @Override
    public void retry(DownloadTask task, com.liulishuo.okdownload.core.cause.ResumeFailedCause cause) {
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
    }

    public String getResourceKey(DownloadTask task) {
        Object tag = task.getTag();
        return tag instanceof String ? (String) tag : null;
    }
}
