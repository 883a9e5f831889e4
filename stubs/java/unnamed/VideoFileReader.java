// Stand-in for the app's native video reader (frame grabs and stream info; its native library is
// not in the tree and could not load on the JVM): it reads the file through the platform's
// MediaMetadataRetriever.
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class VideoFileReader {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public VideoFileReader(String path) {
        retriever.setDataSource(path);
    }

    /** Fills the slots that UploadUtils reads: 1 width, 2 height, 4 duration (ms), 8 rotation. */
    public static void readVideoInfo(String path, int[] info) {
        VideoFileReader reader = new VideoFileReader(path);
        try {
            info[1] = reader.intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            info[2] = reader.intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            info[4] = reader.intOf(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info[8] = reader.intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } finally {
            reader.release();
        }
    }

    private int intOf(int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** A negative time gives the frame the platform takes as representative. */
    public Bitmap getFrameAtTime(long timeUs) {
        return retriever.getFrameAtTime(timeUs);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }
}
