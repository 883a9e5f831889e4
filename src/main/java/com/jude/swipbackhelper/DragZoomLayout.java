/*
 * Lets the user drag a child view horizontally or vertically, shrinking it and fading this
 * layout's background alpha as it moves. On release it either passes the drop position and
 * progress to setThumbTransform or animates the child back to where it started. Touch events go
 * through onInterceptTouchEvent and onTouchEvent to a DragHelper built in the constructor, which
 * calls back into the inner DragCallback: tryCaptureView records the child's starting bounds,
 * onViewPositionChanged turns position into progress, and onViewReleased makes the choice. The
 * shared dragging flag defers requestLayout calls until the return animation ends, when a pending
 * request is replayed.
 */
package com.jude.swipbackhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import unnamed.DragHelper;
import unnamed.XlogHelper;

public class DragZoomLayout extends ZoomLayout {

    public DragHelper dragHelper;

    /**
     * onDragStart is sent on the first movement of a gesture; onDragEnd is sent only after the
     * return animation, not when a release closes.
     */
    public DragListener dragListener;

    // Height of the bottom area in which a touch does not start a drag
    public int dragOffset;
    /**
     * True from the first position change of a drag until either a closing release or the end of
     * the return animation; while true, requestLayout only sets pendingLayout.
     */
    public boolean dragging;
    public boolean pendingLayout;

    /**
     * Progress a release must exceed to close, used for both horizontal and vertical drags; e.g.
     * with the default 0.12, a child dragged 150 px down in a 1000 px tall layout (progress 0.15)
     * closes.
     */
    public float downDismissPercent = .12f;
    /**
     * Off by default, so neither touch method does anything until setDragEnable(true) is called.
     */
    public boolean dragEnabled = false;
    public boolean lockDrag = false;
    public boolean verticalDrag = true;
    /**
     * No shown setter changes this; a horizontal drag also needs supportLRDrag for rightward or
     * supportRLDrag for leftward movement.
     */
    public boolean supportHorizontalDrag = true;

    public boolean supportLRDrag = true;
    public boolean supportRLDrag = false;

    /**
     * Background alpha at zero progress; the drag and the return animation scale it by (1 -
     * progress).
     */
    public int maxBackgroundAlpha = 0xFF;

    public DragZoomLayout(Context context) {
        this(context, null);
    }

    public DragZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDragHelper(context);
    }


    public static float getDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public final void initDragHelper(Context context) {
        getDensity(context);
        dragHelper = DragHelper.create(this, new DragCallback());

        float density = getResources().getDisplayMetrics().density;
        // Velocity limits are given per density unit, so on a density-3 screen they become 3000
        // and 6000 px per second.
        dragHelper.setMinVelocity(1000f * density);
        dragHelper.setMaxVelocity(2000f * density);
        dragHelper.setSensitivity(context, 0.1f);
        // Field initializers have already run at this point, so the layout starts at the full 255.
        setBackgroundAlpha(maxBackgroundAlpha);
    }

    public void setDragEnable(boolean enable) {
        this.dragEnabled = enable;
    }

    /**
     * Despite its name, this overload sets dragOffset, the height of the bottom strip that
     * isTouchBelowBottom excludes.
     */
    public void setDragEnable(int offset) {
        this.dragOffset = offset;
    }

    public void setMaxBackgroundAlpha(int alpha) {
        // Only the upper end is capped: 300 becomes 255, while a negative value is kept as given.
        maxBackgroundAlpha = Math.min(alpha, 0xFF);
    }

    public void setDownDismissPercent(float dismissPercent) {
        downDismissPercent = dismissPercent;
    }

    public void setUpDismissPercent(float dismissPercent) {
    }

    public void setOnDraggedListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setSupportLRDrag(boolean supportLRDrag) {
        this.supportLRDrag = supportLRDrag;
    }

    public void setSupportRLDrag(boolean supportRLDrag) {
        this.supportRLDrag = supportRLDrag;
    }

    public void setVerticalDrag(boolean verticalDrag) {
        this.verticalDrag = verticalDrag;
    }

    public final boolean isTouchBelowBottom(MotionEvent event) {
        // Only a down event can match; e.g. with dragOffset 100 in a 1000 px tall layout, a touch
        // at y 950 gives 1050 > 1000 and interception is refused.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getY() + dragOffset > getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean interceptedByDragHelper = false;

        // lockDrag blocks interception here and touch handling in onTouchEvent.
        if (!dragEnabled || lockDrag) {
            return false;
        } else {
            if (isTouchBelowBottom(ev)) {
                return false;
            }

            try {
                // Any exception from the helper counts as not intercepting, so the event continues
                // on to the children.
                interceptedByDragHelper = dragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                interceptedByDragHelper = false;
            }
        }

        return interceptedByDragHelper;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled || lockDrag) {
            return false;
        } else {
            try {
                dragHelper.processTouchEvent(event);
                // Returning true consumes the event; an exception from the helper returns false,
                // reporting it as not handled.
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }


    @Override
    public void requestLayout() {
        // Layout passes are held back while dragging and replayed by the return animation's end
        // listener.
        if (dragging) {
            pendingLayout = true;
        } else {
            super.requestLayout();
        }
    }


    /**
     * Holds the per-gesture state: the captured view, its starting bounds and position, and the
     * latest progress, which onViewReleased reads to choose between closing and returning.
     */
    public class DragCallback extends DragHelper.Callback {

        public View draggedView;
        /**
         * Ranges from 0 to 0.6, taken as the larger of the horizontal and vertical fractions.
         */
        public float dragProgress = 0.0f;
        public float originalX;
        public float originalY;

        public int originalLeft;
        public int originalTop;
        public int originalRight;
        public int originalBottom;
        /**
         * Set by the first position change and cleared on release, so a capture released without
         * any movement is ignored.
         */
        public boolean dragStarted;

        @Override
        public boolean isDragAllowed() {
            return true;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Captures are refused unless the superclass status is STATE_NORMAL and the device is
            // in portrait.
            if (status != Status.STATE_NORMAL) return false;
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                return false;

            // A view is captured only when the helper's checkTouchSlop with 12 returns false.
            boolean shouldCapture = !dragHelper.checkTouchSlop(12, pointerId);
            // Original bounds and position are recorded on each capture outside a drag or its
            // return animation, so later drags use the current layout.
            if (shouldCapture && !dragging) {
                draggedView = child;
                originalLeft = draggedView.getLeft();
                originalTop = draggedView.getTop();
                originalRight = draggedView.getRight();
                originalBottom = draggedView.getBottom();

                originalX = draggedView.getX();
                originalY = draggedView.getY();
            }
            return shouldCapture;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // A non-negative left needs supportLRDrag and a negative one supportRLDrag; otherwise
            // the child is held at 0. Only the right side is capped, at the child's width, so with
            // the defaults a leftward drag stays at 0 and a rightward one stops one width out.
            if (isHorizontalDragEnabled() &&
                    ((left >= 0 && isSupportLRDrag()) || (left < 0 && isSupportRLDrag()))) {
                return Math.min(child.getWidth(), left);
            } else {
                return 0;
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Downward movement stops at the child's height; upward movement is not limited here.
            if (isVerticalDrag())
                return Math.min(child.getHeight(), top);
            else {
                return 0;
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Both drag ranges report the layout's own size, not the child's.
            return DragZoomLayout.this.getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return DragZoomLayout.this.getHeight();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {

            // onDragStart fires only on the first position change of a gesture.
            boolean firstMove = !dragStarted;
            dragStarted = true;
            setDragging(true);
            if (firstMove && dragListener != null) {
                dragListener.onDragStart();
            }

            float dragLeftProgress = 0;
            // Each fraction is the offset as a share of the layout size, capped at 0.6 so the
            // child never shrinks below 40 percent; horizontal counts only if a horizontal
            // direction is supported, vertical only for a downward offset.
            if ((isSupportLRDrag() || isSupportRLDrag()) && Math.abs(changedView.getX()) > 0) {
                dragLeftProgress = Math.abs(changedView.getX()) / getWidth();
                if (dragLeftProgress > 0.6f) {
                    dragLeftProgress = 0.6f;
                }
            }

            float dragUpProgress = 0;
            if (changedView.getY() > 0) {
                dragUpProgress = Math.abs(changedView.getY()) / getHeight();
                if (dragUpProgress > 0.6f) {
                    dragUpProgress = 0.6f;
                }
            }

            // E.g. X 270 in a 1080 px wide layout gives 0.25 and Y 600 in a 2000 px tall one gives
            // 0.3; the larger, 0.3, sets scale 0.7 and alpha (int)(0.7 * 255) = 178.
            dragProgress = Math.max(dragUpProgress, dragLeftProgress);

            int grayScaleOffset = (int) ((1 - dragProgress) * getMaxBackgroundAlpha());
            setBackgroundAlpha(grayScaleOffset);

            changedView.setScaleX(1 - dragProgress);
            changedView.setScaleY(1 - dragProgress);

            dragHelper.computeSlideOffset();
            float slideOffset = dragHelper.getSlideOffset();
            // Each move also shifts translationY by the vertical delta times the helper's slide
            // offset, truncated to whole pixels.
            changedView.setTranslationY(changedView.getTranslationY() - (int) (dy * slideOffset));
        }


        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (!dragStarted) return;
            dragStarted = false;

            // The horizontal test is used when the child's absolute X exceeds its starting X,
            // otherwise a downward offset is judged, and with neither the child returns. With the
            // default downDismissPercent of 0.12 the velocity check adds nothing, since it uses
            // the same 0.12; it matters only when the percent is set higher.
            float minFlingProgress = 0.12f;
            boolean shouldClose = false;
            if ((isSupportLRDrag() || isSupportRLDrag()) && Math.abs(releasedChild.getX()) > originalX) {
                shouldClose = dragProgress > downDismissPercent;
                if (Math.abs(xvel) > 0 && dragProgress > minFlingProgress) {
                    shouldClose = true;
                }
            } else if (releasedChild.getY() > originalY) {
                shouldClose = dragProgress > downDismissPercent;
                if (Math.abs(yvel) > 0 && dragProgress > minFlingProgress) {
                    shouldClose = true;
                }
            }

            if (shouldClose) {
                // Closing hands the current position, faded alpha and scale to setThumbTransform
                // and clears dragging; no end listener is attached on this path, so onDragEnd is
                // not sent.
                setThumbTransform(releasedChild.getX(), releasedChild.getY(), releasedChild.getLeft(), releasedChild.getTop(), (int) ((1 - dragProgress) * getMaxBackgroundAlpha()), 1 - dragProgress);
                setDragging(false);
            } else {
                AnimatorSet animatorSet = new AnimatorSet();

                // Nine animators run together for 300 ms, moving position, layout bounds,
                // background alpha and scale back to their values at capture.
                ObjectAnimator animator0 = ObjectAnimator.ofFloat(releasedChild, "X", releasedChild.getX(), originalX);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(releasedChild, "Y", releasedChild.getY(), originalY);
                ObjectAnimator animator2 = ObjectAnimator.ofInt(releasedChild, "left", releasedChild.getLeft(), originalLeft);
                ObjectAnimator animator3 = ObjectAnimator.ofInt(releasedChild, "right", releasedChild.getRight(), originalRight);
                ObjectAnimator animator4 = ObjectAnimator.ofInt(releasedChild, "top", releasedChild.getTop(), originalTop);
                ObjectAnimator animator5 = ObjectAnimator.ofInt(releasedChild, "bottom", releasedChild.getBottom(), originalBottom);

                // backgroundAlpha is animated through this layout's setBackgroundAlpha(int), from
                // the faded value back up to the maximum.
                ObjectAnimator animator6 = ObjectAnimator.ofInt(DragZoomLayout.this, "backgroundAlpha", (int) ((1 - dragProgress) * getMaxBackgroundAlpha()), getMaxBackgroundAlpha());
                ObjectAnimator animator7 = ObjectAnimator.ofFloat(releasedChild, "ScaleX", 1 - dragProgress, 1);
                ObjectAnimator animator8 = ObjectAnimator.ofFloat(releasedChild, "ScaleY", 1 - dragProgress, 1);
                animatorSet.playTogether(animator0, animator1, animator2, animator3, animator4, animator5, animator6, animator7, animator8);
                animatorSet.setDuration(300);
                animatorSet.addListener(new AnimatorListenerAdapter() {

                    public final void restoreViewState() {
                        // Puts back any bounds, scale or position the animation did not land on
                        // exactly, logging mismatches in bounds and position.
                        if (releasedChild.getLeft() != originalLeft || releasedChild.getTop() != originalTop
                                || releasedChild.getRight() != originalRight || releasedChild.getBottom() != originalBottom) {
                            XlogHelper.logError("DragZoomLayout", "left, right, top, bottom is not right");
                            releasedChild.layout(originalLeft, originalTop, originalRight, originalBottom);
                        }

                        if (releasedChild.getScaleX() != 1.0f || releasedChild.getScaleY() != 1.0f) {
                            releasedChild.setScaleX(1f);
                            releasedChild.setScaleY(1f);
                        }

                        if (releasedChild.getX() != originalX) {
                            XlogHelper.logError("DragZoomLayout", "x is not right");
                            releasedChild.setX(originalX);
                        }

                        if (releasedChild.getY() != originalY) {
                            XlogHelper.logError("DragZoomLayout", "y is not right");
                            releasedChild.setY(originalY);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (pendingLayout) {
                            // Goes through callSuperRequestLayout because dragging is still true
                            // here, and the overridden requestLayout would only set pendingLayout
                            // again.
                            callSuperRequestLayout();
                        }
                        // State is restored and both flags cleared before onDragEnd, so the
                        // listener sees the child back at its start and any layout request it
                        // makes runs at once.
                        restoreViewState();
                        setDragging(false);
                        setPendingLayout(false);
                        if (dragListener != null) {
                            dragListener.onDragEnd();
                        }
                    }
                });
                animatorSet.start();

            }
        }
    }

    /**
     * Bypasses the deferral in this class's requestLayout override.
     */
    public final void callSuperRequestLayout() {
        super.requestLayout();
    }

    private void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    private void setPendingLayout(boolean pendingLayout) {
        this.pendingLayout = pendingLayout;
    }

    private boolean isHorizontalDragEnabled() {
        return supportHorizontalDrag;
    }

    private boolean isVerticalDrag() {
        return verticalDrag;
    }

    private boolean isSupportLRDrag() {
        return supportLRDrag;
    }

    private boolean isSupportRLDrag() {
        return supportRLDrag;
    }

    private int getMaxBackgroundAlpha() {
        return maxBackgroundAlpha;
    }

    public interface DragListener {
        void onDragStart();

        void onDragEnd();
    }
}
