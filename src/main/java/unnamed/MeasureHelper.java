package unnamed;

import android.view.View;

/**
 * Measures a video render view: it keeps the video's aspect ratio inside the size its parent
 * offers (scale type 0 fits the whole frame in, 1 fills the space and crops), swaps width and
 * height for a video rotated by 90 or 270 degrees, and with force-fill takes the parent's size.
 */
public class MeasureHelper {
    public static final int SCALE_FIT = 0;
    public static final int SCALE_FILL = 1;

    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private int scaleType = SCALE_FIT;
    private boolean forceScaleFill;
    private int measuredWidth;
    private int measuredHeight;

    public MeasureHelper(View view) {
    }

    /** Returns whether the size changed. */
    public boolean updateVideoSize(int width, int height) {
        if (videoWidth == width && videoHeight == height) {
            return false;
        }
        videoWidth = width;
        videoHeight = height;
        return true;
    }

    /** Returns whether the setting changed. */
    public boolean setForceScaleFill(boolean on) {
        if (forceScaleFill == on) {
            return false;
        }
        forceScaleFill = on;
        return true;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setVideoRotation(int degree) {
        videoRotation = degree;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        boolean rotated = videoRotation == 90 || videoRotation == 270;
        int contentWidth = rotated ? videoHeight : videoWidth;
        int contentHeight = rotated ? videoWidth : videoHeight;
        if (!forceScaleFill && contentWidth > 0 && contentHeight > 0) {
            int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            boolean wider = (long) contentWidth * specHeight > (long) specWidth * contentHeight;
            // fit: the wider side decides; fill: the narrower side decides
            if (wider == (scaleType != SCALE_FILL)) {
                width = specWidth;
                height = (int) ((long) specWidth * contentHeight / contentWidth);
            } else {
                height = specHeight;
                width = (int) ((long) specHeight * contentWidth / contentHeight);
            }
        }
        if (rotated) {
            // the view is rotated as a whole, so its unrotated size is the swapped one
            int swap = width;
            width = height;
            height = swap;
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
