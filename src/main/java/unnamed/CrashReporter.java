/*
 * Wraps the Bugly crash-reporting SDK. initBugly builds a UserStrategy from the channel, device id
 * and version name read from the given map, turns on ANR, native crash and log upload, then
 * initializes Bugly with the release or debug app id. reportException and setUserId forward to
 * CrashReport and log any exception they raise through XlogHelper.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class CrashReporter {
    /**
     * Bugly app ids: first is used for release, second for debug.
     */
    public Pair<String, String> idPair;

    public CrashReporter(Pair<String, String> idPair) {
        this.idPair = idPair;
    }

    public void reportException(Throwable e) {
        try {
            // 上传到Bugly平台
            CrashReport.postCatchedException(e);
        } catch (Exception e1) {
            e1.printStackTrace();
            XlogHelper.logError("Bugly", e1);
        }
    }

    public void initBugly(Context context, boolean isUploadProcess, boolean isDebug, HashMap<String, String> hashMap, boolean enable) {
        // Keys absent from the map yield null, and those nulls are handed to the strategy as they
        // are.
        String channel = hashMap.get("channel");
        String deviceId = hashMap.get("did");
        String versionName = hashMap.get("version_name");
        // A channel of "debug" in any letter case marks this as a development device; a missing
        // channel compares as false.
        CrashReport.setIsDevelopmentDevice(context, "debug".equalsIgnoreCase(channel));

        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
        //设置是否在独立的进程上报
        userStrategy.setUploadProcess(isUploadProcess);
        //设置渠道
        userStrategy.setAppChannel(channel);

        //开启ANR监控
        userStrategy.setEnableANRCrashMonitor(true);
        //开启原生(native)崩溃信息捕获功能
        userStrategy.setEnableNativeCrashMonitor(true);
        //设置是否上传Bugly日志
        userStrategy.setBuglyLogUpload(true);
        //设置设备ID
        userStrategy.setDeviceID(deviceId);
        //设置App版本号
        userStrategy.setAppVersion(versionName);
        // Both overrides only delegate to the default callback, so no extra key-value pairs or
        // bytes are attached to crash reports.
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
            }
        });

        // Either flag selects the second id with Bugly's debug mode on; only when both are false
        // is the first id used with debug mode off.
        if (isDebug || enable) { // 使用内测ID初始化
            Bugly.init(context, idPair.second, true, userStrategy);
        } else {
            Bugly.init(context, idPair.first, false, userStrategy);
        }
    }

    public void setUserId(String userId) {
        try {
            // String.valueOf turns a null userId into the text "null" rather than passing null on.
            CrashReport.setUserId(String.valueOf(userId));
        } catch (Exception e) {
            XlogHelper.logError("Bugly", e);
        }
    }
}
