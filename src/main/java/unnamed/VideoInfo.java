package unnamed;

/**
 * Size, duration (milliseconds, as the reader gives it) and rotation of a local video. The
 * orientation sent to the server is the rotation in degrees (0 when unknown).
 */
public class VideoInfo {
    public int width;
    public int height;
    public String duration;
    public int orientation;

    public static VideoInfo create(int width, int height, String duration) {
        return createWithRotation(width, height, duration, 0);
    }

    public static VideoInfo createWithRotation(int width, int height, String duration, int rotation) {
        VideoInfo info = new VideoInfo();
        info.width = width;
        info.height = height;
        info.duration = duration;
        info.orientation = rotation;
        return info;
    }
}
