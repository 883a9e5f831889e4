/*
 * Reads video dimensions and duration, grabs a preview frame, picks a MIME type and writes bitmaps
 * to files. Video info comes from VideoFileReader first and falls back to MediaMetadataRetriever
 * on any exception; frame extraction tries the retriever first and VideoFileReader second. Both
 * info paths reject a zero or negative width or height with ResourceDamageException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dorririo.matuan.upload.exception.ResourceDamageException;
import com.dorririo.matuan.upload.exception.ResourceNotFoundException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadUtils {

    public static VideoInfo loadVideoInfo(String path) throws ResourceNotFoundException, ResourceDamageException {
        int width;
        int height;
        int duration;
        int rotation;
        try {
            // readVideoInfo fills this array; only indices 1, 2, 4 and 8 are read, as width,
            // height, duration and rotation.
            int[] videoInfoData = new int[11];
            VideoFileReader.readVideoInfo(path, videoInfoData);
            width = videoInfoData[1];
            height = videoInfoData[2];
            duration = videoInfoData[4];
            rotation = videoInfoData[8];
        } catch (Exception ex) {
            // Fall back to the platform metadata retriever
            return loadVideoInfoWithRetriever(path);
        }
        // Duration is passed on as its decimal string, e.g. 12000 becomes "12000".
        VideoInfo videoInfo = VideoInfo.createWithRotation(width, height, "" + duration, rotation);
        if (videoInfo.width <= 0 || videoInfo.height <= 0) {
            throw new ResourceDamageException("视频已损坏");
        }
        return videoInfo;
    }

    public static VideoInfo loadVideoInfoWithRetriever(String path) throws ResourceNotFoundException, ResourceDamageException {
        // The outer try/finally releases the retriever on every exit, including the exceptions
        // thrown below.
        MediaMetadataRetriever retriever = null;
        try {
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
            } catch (Exception ex) {
                // A failed setDataSource is reported as a missing resource, while a failed read or
                // parse below is reported as damage.
                throw new ResourceNotFoundException(ex);
            }
            VideoInfo videoInfo;
            try {
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // parseInt throws on a null or non-numeric value, which the catch turns into
                // ResourceDamageException.
                int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                videoInfo = VideoInfo.create(width, height, duration);
            } catch (Exception ex) {
                throw new ResourceDamageException("视频已损坏");
            }
            if (videoInfo.width <= 0 || videoInfo.height <= 0) {
                throw new ResourceDamageException("视频已损坏");
            }
            return videoInfo;
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (IOException ignored) { }
            }
        }
    }

    public static Bitmap extractVideoFrame(String videofile) {
        if (TextUtils.isEmpty(videofile)) {
            return null;
        }
        if (!fileExists(videofile)) {
            return null;
        }
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(videofile);
            // A null frame falls through to the second attempt after release, just as an exception
            // does.
            Bitmap frame = media.getFrameAtTime();
            if (frame != null) {
                return frame;
            }
        } catch (Exception ex) {
            Logger.d("UploadUtils", ExceptionUtils.format(ex));
        } finally {
            if (media != null) {
                try { media.release(); } catch (IOException ignored) { }
            }
        }

        VideoFileReader fetch = null;
        Bitmap bitmap = null;
        try {
            fetch = new VideoFileReader(videofile);
            // Throwable is caught, so even an Error ends with null returned when both attempts
            // fail.
            bitmap = fetch.getFrameAtTime(-1);
        } catch (Throwable ex) {
            Logger.d("UploadUtils", ExceptionUtils.format(ex));
        } finally {
            if (fetch != null) {
                fetch.release();
            }
        }
        return bitmap;
    }

    public static boolean fileExists(String filePath) {
        try {
            // A null path makes the File constructor throw, which is caught and reported as false.
            return new File(filePath).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getMimeType(File file, String type) {
        String mimeType = MimeTypeUtil.INSTANCE.getMimeType(file);
        // When the lookup finds nothing and a type is given, builds type/extension, e.g. type
        // "video" and name "a.MP4" give "video/MP4", lowercased at the end to "video/mp4"; with no
        // extension the subtype is *.
        if (TextUtils.isEmpty(mimeType)) {
            //借用上传时文件名的后缀名和获取的文件mimeType做匹配
            String name = file.getName();
            //获取后缀名前的分隔符"."在name中的位置
            int dotIndex = name.lastIndexOf(".");
            String end = null;
            if (dotIndex >= 0) {
                //获取文件的后缀名 (可用于上传文件时使用)
                end = name.substring(dotIndex + 1);
            }
            if (!TextUtils.isEmpty(type)) {
                StringBuilder sb = new StringBuilder();
                sb.append(type);
                sb.append("/");
                sb.append(TextUtils.isEmpty(end) ? "*" : end);
                mimeType = sb.toString();
            }
        }
        if (mimeType == null || TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        return mimeType.toLowerCase();
    }

    public static boolean saveBitmap(Bitmap bitmap, File filePath, Bitmap.CompressFormat compressFormat, int quality) {
        if (null == bitmap) {
            return false;
        }
        // An existing file is deleted first; a failed delete is ignored and the stream then
        // overwrites it.
        if (filePath.exists()) {
            filePath.delete();
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(filePath);
            // Returns compress's result; a file that cannot be opened returns false, and the
            // stream is closed in finally either way.
            return bitmap.compress(compressFormat, quality, os);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
