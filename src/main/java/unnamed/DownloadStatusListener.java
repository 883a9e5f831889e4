/*
 * Turns the stored status of an okdownload task into three abstract callbacks that subclasses
 * implement. setTask must run before dispatchStatus, because dispatchStatus dereferences task
 * straight away. dispatchStatus reads the status and breakpoint info once and sends completed,
 * waiting or running tasks to different callbacks. Any other status produces no callback.
 */
package unnamed;

import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

public abstract class DownloadStatusListener {

    public DownloadTask2 task;

    public void setTask(DownloadTask2 task) {
        this.task = task;
    }

    public void dispatchStatus() {
        StatusUtil.Status status = StatusUtil.getStatus(task.getTask());

        BreakpointInfo info = StatusUtil.getCurrentInfo(task.getTask());
        switch (status) {
            case COMPLETED:
                // A finished task first reports 100 of 100, so listeners show full progress before
                // onCompleted fires.
                onProgress(100, 100, task.getTask().getFilename());
                onCompleted();
                break;
            case IDLE:
            case UNKNOWN:
            case PENDING:
                onPending(status, info);
                break;
            case RUNNING:
                if (info != null) {
                    onProgress(info.getTotalOffset(), info.getTotalLength(), task.getTask().getFilename());
                } else {
                    // There is no breakpoint info yet, so progress is reported as 0 of 0.
                    onProgress(0, 0, task.getTask().getFilename());
                }
                break;

        }
    }

    /**
     * The task-end event reuses the completion callback.
     */
    public void onTaskEnd() {
        onCompleted();
    }

    public abstract void onCompleted();

    public abstract void onProgress(long currentOffset, long totalLength, String fileName);

    public abstract void onPending(StatusUtil.Status status, BreakpointInfo info);
}
