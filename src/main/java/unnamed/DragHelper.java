package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * A ViewDragHelper with a capped release velocity, a sensitivity that can be changed after
 * creation, a callback gate (isDragAllowed) and a slide offset: how far the captured view has been
 * dragged down from where it was captured, as a fraction of its vertical drag range (0 to 1).
 */
public class DragHelper {

    /** The callback of ViewDragHelper, plus isDragAllowed, which gates every capture. */
    public abstract static class Callback extends ViewDragHelper.Callback {
        public boolean isDragAllowed() {
            return true;
        }
    }

    private final ViewGroup parent;
    private final Callback callback;
    private final ViewDragHelper.Callback forwarder;
    private ViewDragHelper helper;
    private float minVelocity = -1f;
    private float maxVelocity = Float.MAX_VALUE;
    private float slideOffset;
    private int capturedTop;

    private DragHelper(ViewGroup parent, Callback callback) {
        this.parent = parent;
        this.callback = callback;
        this.forwarder = new Forwarder();
        this.helper = ViewDragHelper.create(parent, forwarder);
    }

    public static DragHelper create(ViewGroup parent, Callback callback) {
        return new DragHelper(parent, callback);
    }

    public void setMinVelocity(float minVelocity) {
        this.minVelocity = minVelocity;
        helper.setMinVelocity(minVelocity);
    }

    public void setMaxVelocity(float maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    /** Higher sensitivity means a smaller touch slop; 1.0 is the platform's slop. */
    public void setSensitivity(Context context, float sensitivity) {
        helper = ViewDragHelper.create(parent, sensitivity, forwarder);
        if (minVelocity >= 0) {
            helper.setMinVelocity(minVelocity);
        }
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        return helper.shouldInterceptTouchEvent(ev);
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
    }

    public boolean checkTouchSlop(int directions, int pointerId) {
        return helper.checkTouchSlop(directions, pointerId);
    }

    public void computeSlideOffset() {
        View captured = helper.getCapturedView();
        if (captured == null) {
            slideOffset = 0f;
            return;
        }
        int range = callback.getViewVerticalDragRange(captured);
        float offset = range > 0 ? (float) (captured.getTop() - capturedTop) / range : 0f;
        slideOffset = Math.max(0f, Math.min(1f, offset));
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    private float clampVelocity(float velocity) {
        return Math.max(-maxVelocity, Math.min(maxVelocity, velocity));
    }

    private class Forwarder extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return callback.isDragAllowed() && callback.tryCaptureView(child, pointerId);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            capturedTop = capturedChild.getTop();
            callback.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return callback.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return callback.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return callback.getViewHorizontalDragRange(child);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return callback.getViewVerticalDragRange(child);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            callback.onViewDragStateChanged(state);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            callback.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            callback.onViewReleased(releasedChild, clampVelocity(xvel), clampVelocity(yvel));
        }
    }
}
