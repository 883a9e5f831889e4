/*
 * Broadcast receiver that handles resume and pause intents carrying a task tag extra by looking
 * the task up in DownloadManager and acting on its okdownload status. A completed task has its
 * notification cancelled and its tag passed to installCompleted. A running task is cancelled, and
 * any other status re-enqueues the task. Both action strings lead to the same status-based toggle,
 * so the action alone does not decide pause or resume. After handling, the task's listener, when
 * present, gets complete().
 */
package com.dorririo.matuan.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.liulishuo.okdownload.StatusUtil;

import unnamed.DownloadListener;
import unnamed.DownloadManager;
import com.liulishuo.okdownload.DownloadTask;
import unnamed.DownloadTask2;

public class MamaDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The action is compared ignoring case; any other action, or a null one, falls through and
        // nothing happens.
        if ("com.dorririo.matuan.download.resume".equalsIgnoreCase(action)
                || "com.dorririo.matuan.download.pause".equalsIgnoreCase(action)) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                String tag = extras.getString("_mama_task_tag");
                if (!TextUtils.isEmpty(tag)) {
                    // An unknown tag gives null here, so nothing is toggled and no listener is
                    // called.
                    DownloadTask2 downloadTask2 = DownloadManager.getInstance().findTask(tag);
                    if (null != downloadTask2) {
                        DownloadTask task = downloadTask2.getTask();
                        DownloadListener listener = downloadTask2.getListener();
                        if (StatusUtil.isCompleted(task)) {
                            // When the task is completed, it is not toggled. Its notification
                            // is cancelled and the tag goes to installCompleted instead.
                            DownloadManager.getInstance().cancelNotification(task.getId());
                            DownloadManager.getInstance().installCompleted(tag);
                        } else {
                            //　如果正在执行了，暂停
                            if (StatusUtil.Status.RUNNING == StatusUtil.getStatus(task)) {
                                DownloadManager.getInstance().cancelTask(downloadTask2);
                            } else {
                                // Every status other than RUNNING and completed ends up here and
                                // re-enqueues the task.
                                DownloadManager.getInstance().enqueueTask(downloadTask2);
                            }
                        }
                        // Reached after each of the three branches, so the listener hears
                        // complete() whether the task was installed, paused or resumed.
                        if (null != listener) listener.complete();
                    }
                }
            }
        }
    }

}
