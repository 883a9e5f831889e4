package unnamed;

import android.graphics.Bitmap;

/**
 * The app's native video reader (frame grabs and stream info). Its native library is not in the
 * tree, so every call throws UnsupportedOperationException and UploadUtils takes its platform
 * MediaMetadataRetriever path.
 */
public class VideoFileReader {

    public VideoFileReader(String path) {
        throw new UnsupportedOperationException("native video reader not available");
    }

    public static void readVideoInfo(String path, int[] info) {
        throw new UnsupportedOperationException("native video reader not available");
    }

    public Bitmap getFrameAtTime(long timeUs) {
        throw new UnsupportedOperationException("native video reader not available");
    }

    public void release() {
    }
}
