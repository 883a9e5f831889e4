/*
 * Keeps a keyed table of resources read from a JSON config, downloads each one into a dist folder
 * as key_md5, checks it against its MD5, and then copies or extracts it into a per-key target
 * folder. requestResource registers one callback per key and either answers at once from the
 * resource state or a valid local copy, or starts a download. The shared download listener sends
 * progress, errors and completion back into notifyProgress, failResource and prepareResource.
 * Resource.state is shared across all of these: 0 means not ready or failed, -1 means downloading,
 * and 1 means prepared with file set. Failure and prepared notifications are delivered on the main
 * thread, while progress is reported on the calling thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.solvevio.common.base.BaseApplication;
import com.solvevio.download.resource.Resource;
import com.solvevio.download.resource.ResourceException;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public final class ResourceManager {

    /**
     * Created eagerly when the class loads, so the constructor's directory setup and user-agent
     * lookup run at that point.
     */
    public static ResourceManager instance = new ResourceManager();

    /**
     * SimpleDateFormat keeps mutable state, so formatDate locks on this instance before
     * formatting.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
    /**
     * Maps config keys to their Resource entries; loadConfig fills it, so requests made before
     * loadConfig find nothing and fail.
     */
    public HashMap<String, Resource> resources = new HashMap<>();
    /**
     * Holds one callback per key, guarded by locking the map itself; a later request for the same
     * key replaces the earlier callback, so only the latest requester hears later results.
     */
    public HashMap<String, ResourceCallback> callbacks = new HashMap<>();

    /**
     * Posts failure and prepared notifications to the main thread when they start on another
     * thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public final File distDir;
    public final DownloadContext.QueueSet downloadBuilder;

    public ResourceManager() {
        // Downloads land in the resources dir under dist, kept apart from the final targets that
        // resolveTargetFile picks.
        distDir = new File(FileUtil.getInstance().getDir("resources"), "dist");
        Map<String, List<String>> headParams = new HashMap<>();
        headParams.put("User-Agent", Collections.singletonList(UserAgentProvider.getInstance().getUserAgent()));
        if (distDir.isFile()) {
            //dist 文件变成了一个文件，删除他
            FileUtils.deleteQuietly(distDir);
        }
        if (!distDir.exists()) {
            distDir.mkdirs();
        }
        // Shared batch settings: progress callbacks at most every 150 ms, files written under
        // dist, downloads repeated even if already complete, and listener calls left on download
        // threads.
        downloadBuilder = new DownloadContext.QueueSet()
                .setMinIntervalMillisCallbackProcess(150)
                .setParentPathFile(distDir)
                .setPassIfAlreadyCompleted(false)
                .setAutoCallbackToUIThread(false);
        // This header map is also copied into every single task that buildDownloadTask builds.
        downloadBuilder.setHeaderMapFields(headParams);
    }

    public static ResourceManager getInstance() {
        return instance;
    }

    /**
     * Returns null for keys that are unsupported, disabled or not yet loaded.
     */
    public final Resource getCachedResource(String key) {
        return resources.get(key);
    }

    /**
     * Chooses a path by state: an unknown key or unavailable resource fails, state 1 with a file
     * answers prepared, state 0 fails, and state -1 only reports progress 0. Any other case, such
     * as state 1 without a file, tries a valid local copy before starting a download.
     */
    public void requestResource(String key, ResourceCallback callback) {
        Resource resource = resources.get(key);
        if (resource != null) {
            XlogHelper.logDebug("Resources", "getResource md5:" + resource.md5 + "  url:" + resource.url
                    + " zip:" + resource.zip + " external_dir:" + resource.external_dir);
        }
        // The callback is stored before any branch, so notifications that run synchronously below
        // on the main thread can already look it up by key.
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
        if (resource != null) {
            if (!resource.isAvailable()) {
                failResource(key, resource, "getResource key:" + key + " url:"
                        + resource.url + " md5:" + resource.md5 + "  resource is not available");
                return;
            }
            // The modification time is refreshed before answering; if that throws, the error is
            // only logged and the file is still delivered.
            if (resource.state == 1 && resource.file != null) {
                try {
                    resource.file.setLastModified(System.currentTimeMillis());
                } catch (Exception e) {
                    XlogHelper.logError("Resources", e);
                }
                dispatchPrepared(key, resource.file);
                return;
            }
           if (resource.state == 0) {
                failResource(key,resource,"getResource Can't find the resource:" + key);
                return;
            }

            // onStart runs on the caller's thread and comes before the progress, local-copy and
            // download paths, even when a local copy answers at once.
            if (callback != null) {
                callback.onStart();
            }
            // A download already running reports to the newly stored callback, because every
            // notification looks up the callback by key when it fires.
            if (resource.state == -1) {
                notifyProgress(key, 0);
                return;
            }

            if (tryLocalFile(key, resource)) {
                return;
            }

            // Calls through getInstance(), which returns the static instance field.
            getInstance().startDownload(key, resource);
        } else {
            failResource(key,null,"getResource Can't find the element:" + key);
        }
    }

    /**
     * Returns null when no callback was stored for the key.
     */
    public final ResourceCallback getCallback(String key) {
        synchronized (callbacks) {
            return callbacks.get(key);
        }
    }

    /**
     * Asks OkDownload about the dist file named key_md5 for this URL; key font with md5 ab12
     * checks dist/font_ab12.
     */
    public final StatusUtil.Status getDownloadStatus(String key, Resource resource) {
        return StatusUtil.getStatus(resource.url, distDir.getAbsolutePath(), key + "_" + resource.md5);
    }

    /**
     * Runs on the calling thread, often a download thread through the listener, unlike failure and
     * prepared notifications.
     */
    public final void notifyProgress(String key, float progress) {
        ResourceCallback callback = getCallback(key);
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    /**
     * Reports failure without deleting any files.
     */
    public final void failResource(String key, Resource resource, String msg){
        handleFailure(key, resource, msg, false);
    }

    /**
     * When shouldDeleteFile is set and a resource is given, tells the bad-MD5 listener and then
     * deletes the dist file, the target and, for zips, the target's _temp sibling. It then sets
     * state 0 and delivers the failure on the main thread, directly when already there.
     */
    public final void handleFailure(String key, Resource resource, String msg, boolean shouldDeleteFile) {
        if(shouldDeleteFile){
            XlogHelper.logError("Resources", "bad md5 delete file key = " + key);
            if(resource != null){
                File downloadFile = new File(distDir,key + "_" + resource.md5);
                XlogHelper.logError("Resources", "bad md5 delete file download = " + downloadFile);
                // For zips, resolveTargetFile recreates the target folder, which deleteFiles
                // removes straight after.
                File target = resolveTargetFile(key,resource);
                if (listener != null) {
                    listener.onBadMd5(downloadFile,msg);
                }
                deleteFiles(target,downloadFile);
                if(resource.zip == 1){
                    File temp = new File(target.getAbsolutePath() + "_temp");
                    deleteFiles(temp);
                }
            }
        }
        if(resource != null){
            resource.state = 0;
        }
        // The callback is looked up only when the runnable runs, so whichever callback is stored
        // for the key at that moment receives the failure.
        final Runnable runnable = () -> notifyFailed(key, msg);
        final Thread currentThread = Thread.currentThread();
        if (currentThread == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * onFinish always comes before onFailed; without a callback the failure is only logged.
     */
    private void notifyFailed(String key, String msg){
        ResourceCallback callback = getCallback(key);
        if (callback != null) {
            callback.onFinish();
            callback.onFailed(new ResourceException(msg));
        }else{
            XlogHelper.logError("Resources", "notifyFailed key:" + key + " " + msg);
        }
    }

    /**
     * Uses the same thread rule as handleFailure: runs at once on the main thread and is posted
     * from any other thread.
     */
    public final void dispatchPrepared(String key, File file) {
        final Runnable runnable = () -> notifyPrepared(key, file);
        final Thread currentThread = Thread.currentThread();
        if (currentThread == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * With no stored callback the result is dropped without logging; onFinish comes before
     * onPrepared.
     */
    private void notifyPrepared(String key, File file) {
        ResourceCallback callback = getCallback(key);
        if (callback != null) {
            XlogHelper.logDebug("Resources", "notifyPrepared key:" + key + "  file:" + file.getAbsolutePath());
            callback.onFinish();
            callback.onPrepared(file);
        }
    }

    /**
     * Reports checking and extraction progress separately from download progress, on the calling
     * thread.
     */
    public final void setPreparingProgress(String key, float progress) {
        ResourceCallback callback = getCallback(key);
        if (callback != null) {
            callback.onPrepareProgress(progress);
        }
    }

    /**
     * Makes loadConfig act only once for this object; any later config is ignored.
     */
    public transient boolean initialized = false;

    /**
     * Keeps supported entries whose enable is 1, each starting at state 0, then handles every
     * available one. A completed dist file is prepared right away, a valid local copy is accepted,
     * and anything else is queued; all queued tasks then start together in parallel. An entry that
     * fails to parse is logged and skipped.
     */
    public synchronized void loadConfig(JSONObject jsonObject) {
        if (initialized) {
            return;
        }
        initialized = true;
        resources.clear();
        // Iterating a second map lets unavailable entries drop out of the download pass while
        // staying in resources, where requests still find them and fail.
        final HashMap<String, Resource> resourcesMap = new HashMap<>();
        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            try {
                final String next = keys.next();
                // Keys outside ResourceKeys.SUPPORTED_KEYS are skipped even when enabled.
                if (!ResourceKeys.SUPPORTED_KEYS.contains(next)) {
                    continue;
                }
                JSONObject element = jsonObject.getJSONObject(next);
                Resource resource = JsonMapper.fromJson(element, Resource.class);
                if (resource.enable != 1) {
                    continue;
                }
                resource.state = 0;
                resources.put(next, resource);
                resourcesMap.put(next, resource);

            } catch (Exception e) {
                XlogHelper.logError("Resources", e);
            }
        }

        final Iterator<Map.Entry<String, Resource>> iterator = resourcesMap.entrySet().iterator();
        DownloadContext.Builder batch = downloadBuilder.commit();
        while (iterator.hasNext()) {
            final Map.Entry<String, Resource> entry = iterator.next();
            final String key = entry.getKey();
            final Resource resource = entry.getValue();
            if (!resource.isAvailable()) {
                //不可用的 URL
                iterator.remove();
                continue;
            }
            // A finished dist file is checked and copied or extracted at once, on the thread that
            // called loadConfig.
            if (getDownloadStatus(key, resource) == StatusUtil.Status.COMPLETED) {
                prepareResource(key, resource);
                continue;
            } else {
                if(tryLocalFile(key,resource)){
                    continue;
                }
            }
            // buildDownloadTask sets state -1, so requests arriving meanwhile only get progress 0
            // and then wait for the listener.
            DownloadTask downloadTask = buildDownloadTask(key, resource);
            batch.bindSetTask(downloadTask);
        }
        // Every queued task reports to downloadListener, which maps each task back to its resource
        // through the task tag.
        batch.build()
                .startOnParallel(downloadListener);
    }

    /**
     * Builds a single-connection task that writes dist/key_md5 with preallocated length and needs
     * Wi-Fi only when wifi_required is 1. The key is set as its tag, and the resource is marked
     * downloading as a side effect.
     */
    public final DownloadTask buildDownloadTask(String key, Resource resource) {
        resource.state = -1;
        String url = resource.url;
        String fileName = key + "_" + resource.md5;
        File distDir = this.distDir;
        DownloadTask.Builder builder = new DownloadTask.Builder(url, distDir);
        builder.setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(150)
                .setWifiRequired(resource.wifi_required == 1)
                .setPassIfAlreadyCompleted(false)
                .setAutoCallbackToUIThread(false)
                .setConnectionCount(1)
                .setHeaderMapFields(downloadBuilder.getHeaderMapFields())
                .setPreAllocateLength(true);
        DownloadTask downloadTask = builder.build();
        downloadTask.setTag(key);
        return downloadTask;
    }

    /**
     * Accepts an existing target without downloading. A plain file must match the expected MD5,
     * while a zip target only needs to be a non-empty folder, with no content check. On success it
     * sets state 1 and file, dispatches prepared and returns true.
     */
    public boolean tryLocalFile(String key, Resource resource) {
        final File file = resolveTargetFile(key, resource);
        if(resource.zip == 0){
            if (file.exists()) {
                String md5 = Md5Util.fileMd5(file);
                if (Md5Util.matches(resource.md5, md5)) {
                    resource.state = 1;
                    resource.file = file;
                    dispatchPrepared(key, file);
                    return true;
                }
            }
        }else{
            if(FileUtil.isDirectoryHasChildren(file)){
                resource.state = 1;
                resource.file = file;
                dispatchPrepared(key, file);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a single task through its own batch; a resource that is not available is set to state
     * 0 and fails instead.
     */
    public final void startDownload(String key, Resource resource) {
        if(resource.isAvailable()){
            resource.state = -1;
            final DownloadContext.Builder batch = downloadBuilder.commit();
            batch.bindSetTask(buildDownloadTask(key,resource));
            batch.build().startOnParallel(downloadListener);
        }else{
            resource.state = 0;
            failResource(key, resource,"startDownload Resource key:" + key + " url:" + resource.url + " md5:" + resource.md5);
        }
    }

    /**
     * Receives callbacks on OkDownload threads, because auto callbacks to the UI thread are off,
     * and routes each one by the key from getResourceKey.
     */
    public final ResourceDownloadListener downloadListener = new ResourceDownloadListener() {
        @Override
        public void progress(DownloadTask task, long currentOffset, long totalLength) {
            super.progress(task, currentOffset, totalLength);
            String key = getResourceKey(task);
            if (key == null) {
                return;
            }
            Logger.i("Resources", "key:" + key + "  currentOffset:" + currentOffset + " total:" + totalLength);
            // Clamps the offset so progress never goes above 1; 600 bytes of 500 reports 1.0.
            if (currentOffset >= totalLength) {
                currentOffset = totalLength;
            }
            float progress = ((float) currentOffset) / totalLength;
            updateProgress(ResourceManager.this, key, progress);
        }

        @Override
        public void error(DownloadTask task, Exception realCause) {
            super.error(task, realCause);
            String key = getResourceKey(task);
            if (key != null) {
                Resource resource = findResource(ResourceManager.getInstance(),key);
                // Fails with the cause's message and deletes no files; the resource is null if the
                // key is not in the table.
                reportFailure(ResourceManager.this, key, resource, realCause.getMessage());
            }
            XlogHelper.logDebug("Resources", realCause);
            XlogHelper.logDebug("Resources", "download error tag:" + task.getTag() + " url:" + task.getUrl() + "  target:" + task.getFile());
        }

        @Override
        public void completed(DownloadTask task) {
            XlogHelper.logDebug("Resources", "download completed tag:" + task.getTag() + " url:" + task.getUrl() + "  target:" + task.getFile());
            String key = getResourceKey(task);
            if (key != null) {
                Resource resource = findResource(ResourceManager.getInstance(),key);
                if(resource != null){
                    // Records the dist file, then checks and installs it on this download thread
                    // through prepareResource.
                    resource.file = task.getFile();
                    storeResource(ResourceManager.this, key, resource);
                }
            }
        }
    };



    /**
     * Told about MD5 mismatches before the bad files are deleted; may be null.
     */
    public BadMd5Listener listener;

    /**
     * Turns the dist file into a prepared target. A plain file is checked, copied to the target if
     * missing or different, and checked again. A zip is checked, then extracted into a _temp
     * folder and renamed into place. Plain files report download progress 0.8 and then 1.0; zips
     * report 1.0 and then preparing progress from 0 to 1.
     */
    public final void prepareResource(final String key, final Resource resource) {
        XlogHelper.logDebug("Resources", "Prepare Resource:" + key + " url:" + resource.url);
        File file = new File(distDir, key + "_" + resource.md5);
        if (!file.exists()) {
            //文件丢失了...
            resource.state = 0;
            String msg = "resource does not matched:" + key + " file:" + file;
            XlogHelper.logError("Resources", msg);
            failResource(key, resource, msg);
            return;
        }
        if (resource.zip == 0) {
            notifyProgress(key, 0.8f);
            File target = resolveTargetFile(key, resource);
            try {
                String md5 = Md5Util.fileMd5(file);
                // A download whose MD5 does not match is deleted quietly and reported through
                // failResource, without the bad-MD5 listener.
                if (!Md5Util.matches(md5, resource.md5)) {
                    String msg = describeResource(key, md5, resource, file, target);
                    XlogHelper.logError("Resources", msg);
                    FileUtils.deleteQuietly(file);
                    failResource(key, resource, msg);
                    return;
                }
                // An existing target is kept only if its hash equals the download's; otherwise it
                // is overwritten once and hashed again.
                if (!target.exists()) {
                    FileUtils.copyFile(file, target);
                }
                String targetMd5 = Md5Util.fileMd5(target);
                if (!Md5Util.matches(md5, targetMd5)) {
                    FileUtils.copyFile(file, target);
                    targetMd5 = Md5Util.fileMd5(target);
                }
                notifyProgress(key, 1.0f);
                // If the copy still differs, handleFailure deletes both files and informs the
                // bad-MD5 listener.
                if (Md5Util.matches(resource.md5, targetMd5)) {
                    resource.state = 1;
                    resource.file = target;
                    // 将时间设置为最近一次时间
                    try {
                        target.setLastModified(System.currentTimeMillis());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // 尝试清理历史遗留的资源
                    clearUsedResource(target);
                    dispatchPrepared(key, resource.file);
                } else {
                    String msg = describeResource(key, targetMd5, resource, file, target);
                    XlogHelper.logDebug("Resources", msg);
                    handleFailure(key, resource, msg, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                XlogHelper.logDebug("Resources", e);
                failResource(key,resource,"Prepare Resource copy to dist failed:" + key);
            }

        } else {
            notifyProgress(key, 1.0f);
            setPreparingProgress(key, 0f);
            String md5 = Md5Util.fileMd5(file);
            setPreparingProgress(key, 0.1f);
            File target = resolveTargetFile(key, resource);
            // A zip that fails its check goes through handleFailure with deletion, which also
            // removes the target folder and its _temp sibling.
            if (!Md5Util.matches(resource.md5, md5)) {
                String msg = describeResource(key, md5, resource, file, target);
                XlogHelper.logDebug("Resources", msg);
                FileUtils.deleteQuietly(file);
                handleFailure(key, resource, msg, true);
                return;
            }
            setPreparingProgress(key, 0.2f);
            // A non-empty target folder from an earlier extraction is accepted without extracting
            // again.
            if (FileUtil.isDirectoryHasChildren(target)) {
                setPreparingProgress(key, 1.0f);
                resource.state = 1;
                resource.file = target;
                XlogHelper.logDebug("Resources", "Prepare Resource isDirectoryHasChildren:" + key + " file:" + target);
                dispatchPrepared(key, resource.file);
                return;
            }
            // Extracting into a sibling _temp folder and then renaming means a crash
            // mid-extraction leaves no partly filled target that tryLocalFile would accept.
            File targetTemp = new File(target.getAbsolutePath() + "_temp");
            FileUtil.ensureDir(targetTemp);
            setPreparingProgress(key, 0.4f);
            XlogHelper.logDebug("Resources", "Prepare Resource key:" + key + " target temp:" + targetTemp.getAbsolutePath());
            //这里是需要花时间的，移动完成之后，才进行 Resource 和 Dispatch 相关的处理
            try {
                setPreparingProgress(key, 0.5f);
                FileCopier.extract(file, targetTemp);
                setPreparingProgress(key, 0.8f);
                // On Android, renameTo follows rename(2), which can replace an existing empty
                // directory such as the one ensured here.
                FileUtil.ensureDir(target);
                if (targetTemp.renameTo(target)) {
                    resource.state = 1;
                    resource.file = target;
                    clearUsedResource(target);
                    setPreparingProgress(key, 1.0f);
                    dispatchPrepared(key, resource.file);
                } else {
                    // On rename failure the temp and target folders are both removed, so the next
                    // attempt starts from empty folders.
                    String msg = "Prepare Resource key:" + key + " rename failed. temp:" + targetTemp + "  dist:" + target;
                    XlogHelper.logError("Resources", msg);
                    try {
                        FileUtils.forceDelete(targetTemp);
                        XlogHelper.logError("Resources", "Prepare Delete " + targetTemp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        FileUtils.forceDelete(target);
                        XlogHelper.logError("Resources", "Prepare Delete " + target);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    failResource(key, resource, msg);
                }
            } catch (Throwable e) {
                // Any Throwable during extraction removes both folders and reports failure, so no
                // half-written target stays behind.
                e.printStackTrace();
                XlogHelper.logError("Resources", e);
                try {
                    FileUtils.forceDelete(targetTemp);
                    XlogHelper.logError("Resources", "Prepare Delete " + targetTemp);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    FileUtils.forceDelete(target);
                    XlogHelper.logError("Resources", "Prepare Delete " + target);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                String msg = "Prepare Resource key:" + key + " rename failed. temp:" + targetTemp + "  dist:" + target;
                XlogHelper.logError("Resources", msg);
                failResource(key, resource, msg);
            }
        }
    }


    /**
     * Targets live at resources/key/md5, under the shared resources dir when external_dir is 1 and
     * under the app's internal files dir otherwise. Key font with md5 ab12 stored internally gives
     * files/resources/font/ab12.
     */
    public final File resolveTargetFile(String key, Resource resource) {
        File dir;
        if (resource.external_dir == 1) {
            dir = FileUtil.getInstance().getDir("resources");
        } else {
            dir = new File(BaseApplication.getAppContext().getFilesDir(), "resources");
        }
        File target = new File(new File(dir, key), resource.md5);
        if(resource.zip == 1){
            //压缩文件仅仅挂空文件夹就行了，这里也有可能文件夹里面为空噶。
            FileUtil.ensureDir(target);
        }
        return target;
    }


    /**
     * Force-deletes each file on its own; a failure is logged and the remaining files are still
     * deleted.
     */
    public final void deleteFiles(File... files) {
        if(files == null){
            return;
        }
        for (File file : files) {
            try {
                FileUtils.forceDelete(file);
            } catch (IOException e) {
                e.printStackTrace();
                XlogHelper.logError("Resources", file.getAbsolutePath());
                XlogHelper.logError("Resources", e);
            }
        }
    }

    /**
     * actualMd5 is written after "But:" as the observed hash. file and target may each be null,
     * which leaves out their details. Both are hashed again here.
     */
    public final String describeResource(String key, String actualMd5, Resource resource, File file, File target) {
        StringBuilder builder = new StringBuilder();
        builder.append("Prepare Resource").append(" key:").append(key)
                .append(" url:").append(resource.url)
                .append(" except:").append(resource.md5)
                .append(" But:").append(actualMd5);
        if (file != null) {
            // Sizes use the platform's readable formatting, and times use the shared MM/dd/yyyy
            // HH:mm:ss format through formatDate.
            builder.append(" download md5:").append(Md5Util.fileMd5(file))
                    .append(" size:").append(Formatter.formatFileSize(BaseApplication.getAppContext(), file.length()))
                    .append(" createBy:").append(formatDate(file.lastModified()));
        }
        if (target != null) {
            builder.append(" dist md5:").append(Md5Util.fileMd5(target))
                    .append(" size:").append(Formatter.formatFileSize(BaseApplication.getAppContext(), target.length()))
                    .append(" createBy:").append(formatDate(target.lastModified()));
        }
        return builder.toString();
    }

    private String formatDate(long time) {
        // Locks the shared formatter so calls from download and main threads do not interleave.
        synchronized (dateFormat) {
            return dateFormat.format(time);
        }
    }


    /**
     * Passes the target's parent, the key folder that holds md5-named versions, to
     * FileUtil.clearOldFiles with 3; a target without a parent is only logged.
     */
    public final void clearUsedResource(File target) {
        if(target == null){
            return;
        }
        final File parentFile = target.getParentFile();
        if (parentFile != null) {
            XlogHelper.logDebug("Resources", "clearUsedResource:" + parentFile.getAbsolutePath());
            FileUtil.clearOldFiles(parentFile, 3);
        } else {
            XlogHelper.logDebug("Resources", "clearUsedResource:" + target.getAbsolutePath());
        }
    }

    public void setListener(BadMd5Listener listener) {
        this.listener = listener;
    }

    /**
     * Static bridges the anonymous listener calls; each forwards to the given instance.
     */
    public static void storeResource(ResourceManager instance, String key, Resource res) {
        instance.prepareResource(key, res);
    }

    public static void updateProgress(ResourceManager instance, String key, float progress) {
        instance.notifyProgress(key, progress);
    }

    public static Resource findResource(ResourceManager instance, String key) {
        return instance.getCachedResource(key);
    }

    public static void reportFailure(ResourceManager instance, String key, Resource resource, String msg) {
        instance.failResource(key, resource, msg);
    }
}
