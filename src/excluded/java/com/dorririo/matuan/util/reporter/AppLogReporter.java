/*
 * Records playback events for the current video into VideoEvent under the "VIDEO_EVENT" tag, and
 * uploads standalone runtime logs as gzip files. One instance, reached through getInstance, holds
 * the current video id and source. openNewAppLog resets VideoEvent when the id changes and clears
 * the stored source, so a source logged before that call is forgotten. State callbacks go through
 * the static writeLog, and some of them add a stack trace. reportAppRuntimeLog writes a message to
 * a temp file, gzips it with compressCrashFile and posts it through AppLogApi on an io thread.
 */
package com.dorririo.matuan.util.reporter;

import android.app.ContextProvider;
import android.text.TextUtils;

import androidx.annotation.Keep;

import cn.galbelor.tieba.background.data.ServerVideo;

import com.dorririo.matuan.media_analytic.VideoEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileRequestBody;
import unnamed.FileUtil;
import unnamed.JsonSigner;
import unnamed.Logger;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import rx.Observable;
import okhttp3.RequestBody;
import unnamed.RootUtil;
import rx.schedulers.Schedulers;
import unnamed.StackTraceUtil;
import rx.Subscriber;

@Keep
public class AppLogReporter {

    /**
     * Id of the video being tracked; openNewAppLog compares against it to detect a new video, and
     * clear sets it back to null.
     */
    public String videoId;
    /**
     * First source logged for the current video; while it is non-null, onSourceReady ignores
     * further sources.
     */
    public ServerVideo serverVideo;

    /**
     * Holder idiom: the JVM builds the instance once, when InstanceHolder is first touched, so
     * getInstance needs no locking.
     */
    public static class InstanceHolder {
        public static final AppLogReporter instance = new AppLogReporter();
    }


    public static AppLogReporter getInstance() {
        return InstanceHolder.instance;
    }

    private AppLogReporter() {
    }

    public void changeSource(String url) {
        writeLog("change source,next url = " + url);
    }

    /**
     * After this, the next openNewAppLog with any non-empty vid starts a fresh log.
     */
    public void clear() {
        videoId = null;
        serverVideo = null;
        VideoEvent.getInstance().reset();
    }

    public void connectionInfo(String message) {
        writeLog(message);
    }

    public void onPause() {
        writeLog("current state = pause", true);
    }

    public void onPlay() {
        writeLog("current state = play");
    }

    public void onRelease() {
        writeLog("current state = release", true);
    }

    /**
     * Logs the source as JSON indented by 3, only for the first source after a reset. If
     * serializing throws, serverVideo stays null and a later call can try again.
     */
    public void onSourceReady(ServerVideo serverVideo) {
        try {
            if (this.serverVideo == null) {
                String json = serverVideo.serializeTo().toString(3);
                VideoEvent.getInstance().log("VIDEO_EVENT",json);
                this.serverVideo = serverVideo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onStart() {
        writeLog("current state = start");
    }

    public void onStop() {
        writeLog("current state = stop",true);
    }

    public void onVideoStart() {
        writeLog("current state = start");
    }


    /**
     * Starts a new log only when vid is non-empty and differs from videoId. Calling twice with vid
     * "42" resets once, and an empty vid leaves the current log untouched.
     */
    public void openNewAppLog(String from, String pid, String vid) {
        VideoEvent event = VideoEvent.getInstance();

        if (!TextUtils.isEmpty(vid) && !TextUtils.equals(vid,videoId)) {
            event.reset();
            serverVideo = null;
            videoId = vid;
            event.log("VIDEO_EVENT","from = " + from +", pid = "+pid + ", vid = "+vid);
        }
    }

    public void setDataSource(String videoSource, boolean isRestart) {
        writeLog("isRestart = " + isRestart +
                "\n        videoSource =  " + videoSource);
    }

    public static void writeLog(String msg) {
        writeLog(msg, false);
    }

    /**
     * Exceptions raised while building or logging the text are printed and swallowed rather than
     * thrown to the caller.
     */
    public static void writeLog(String msg, boolean isHaveStack) {
        try {
            // Concatenating with "" turns a null msg into the text "null". The stack part is empty
            // unless isHaveStack is set.
            msg = "" + msg + "\n" + (isHaveStack ? StackTraceUtil.getStackTraceString(new Throwable(),2,8) : "");
            VideoEvent.getInstance().log("VIDEO_EVENT",msg);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    /**
     * Waits 3000 ms on a new thread, then adds the package name and root status to the reason and
     * hands it to reportAppRuntimeLog. An interrupt during the sleep is printed, and the report
     * still goes out.
     */
    @Deprecated
    public static void reportAppRuntime(final String logKey, final String reason) throws Exception {
        new Thread("AppLogReporter") {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String rs = "\nreason: "+reason;
                rs += "\npkgName: " + ContextProvider.get().getPackageName();
                rs += "\nroot: " + RootUtil.isRooted();
                reportAppRuntimeLog(logKey, rs);
            }
        }.start();
    }

    /**
     * The same JSONObject, after JsonSigner.sign, becomes both the first line of the compressed
     * file and the json form part; key goes into the URL path.
     */
    public static void reportAppRuntimeLog(final String key, String message) {
        final JSONObject object = new JSONObject();
        JsonSigner.sign(object);

        // Compression runs on an io thread. map starts the upload and returns null, so the outer
        // subscriber only prints errors from compressing or from setting up the request.
        compressFile(object.toString() + "\n" + message).subscribeOn(Schedulers.io()).<Void>map(logFile -> {
            FileRequestBody requestBody = new FileRequestBody(logFile, null);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", logFile.getName(), requestBody);
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), object.toString());
            JsonSigner.create(AppLogApi.class).uploadKeyValueLog(filePart, body, key).subscribe(new Subscriber<Void>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // The gzip file is deleted when the request fails or emits a response.
                    if (logFile != null && logFile.exists()) {
                        logFile.delete();
                    }
                }

                @Override
                public void onNext(Void aVoid) {
                    if (logFile != null && logFile.exists()) {
                        logFile.delete();
                    }
                    Logger.d("applog", "report log success");
                }
            });
            return null;
        }).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Void aVoid) {
            }
        });
    }

    /**
     * Emits one gzip File for the text, or an error for empty text or an IOException. The
     * plain-text source file is removed in finally either way.
     */
    private static Observable<File> compressFile(final String videoLog) {
        return Observable.create(subscriber -> {

            // TextUtils.isEmpty covers both null and "". Text from reportAppRuntimeLog always
            // holds at least the JSON and a newline, so it never reaches this branch.
            if (TextUtils.isEmpty(videoLog)) {
                subscriber.onError(new IllegalArgumentException("video log can not be null"));
                return;
            }

            FileOutputStream out = null;
            // The name uses the current time in milliseconds, so calls made in different
            // milliseconds get distinct files.
            File tempSourceFile = new File(FileUtil.getInstance().getDir("Cache"), "zuiyou_cache_src_" + System.currentTimeMillis());
            try {
                out = new FileOutputStream(tempSourceFile);
                // getBytes encodes with the platform default charset.
                out.write(videoLog.getBytes());
                // Closing here flushes the bytes before compression reads the file; the second
                // close in finally only matters if the write threw.
                out.close();
                // compress zip
                File file = compressCrashFile(tempSourceFile);
                // handle result
                subscriber.onNext(file);
                subscriber.onCompleted();
            } catch (IOException e) {
                e.printStackTrace();
                subscriber.onError(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (tempSourceFile.exists()) {
                    tempSourceFile.delete();
                }
            }
        });
    }

    /**
     * Gzips sourceFile into a new file in the system temp directory. On an IOException the partial
     * target is deleted and the exception rethrown, so callers get either a finished file or an
     * exception.
     */
    private static File compressCrashFile(File sourceFile) throws IOException {
        String outName = "temp";
        String sufName = ".zip";
        File target = File.createTempFile(outName, sufName);

        InputStream is = null;
        GZIPOutputStream zipOS = null;
        try {
            is = new FileInputStream(sourceFile);
            zipOS = new GZIPOutputStream(new FileOutputStream(target));

            byte[] buffer = new byte[4096];
            int readCount;
            // FileInputStream returns -1 at end of file, which ends the loop.
            while ((readCount = is.read(buffer)) > 0) {
                zipOS.write(buffer, 0, readCount);
            }
            zipOS.flush();
            // Closing writes the gzip trailer before the file is returned; the close in finally
            // then does nothing more.
            zipOS.close();
        } catch (IOException e) {
            target.delete();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (zipOS != null) {
                    zipOS.close();
                }
            } catch (IOException ignore) {
            }
        }
        return target;
    }


}
