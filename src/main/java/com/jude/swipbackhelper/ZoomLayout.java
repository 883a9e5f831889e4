/*
 * ZoomLayout is a FrameLayout that animates its content view between a thumbnail rectangle and a
 * centred, fitted full-size placement while fading a black background. zoomIn and zoomOut only set
 * the status, raise startPending and invalidate. The next dispatchDraw builds thumbState and
 * fullState through initTransformStates, draws the content through currentState and then starts a
 * ValueAnimator. Each animation frame writes into currentState and redraws, and the end callback
 * notifies the listener and settles the status. The transforming flag blocks new zoom requests
 * until an animation ends, and states can only be built once the layout has a nonzero size.
 */
package com.jude.swipbackhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.dorririo.matuan.R;
import com.tencent.mars.xlog.Log;

import unnamed.Logger;

public abstract class ZoomLayout extends FrameLayout {

    /**
     * Template that setThumbTransform clones; initTransformStates makes it the same object as
     * fullState, not a copy.
     */
    public ZoomState baseState;
    public ZoomState thumbState;
    public ZoomState fullState;
    /**
     * The geometry dispatchDraw renders each frame; the animator overwrites its fields in place,
     * and it stays null until initTransformStates or setThumbTransform sets it.
     */
    public ZoomState currentState;
    public ValueAnimator animator;

    public Status status = Status.STATE_NORMAL;
    /**
     * Reused every frame; setScale replaces its previous contents before the translation is
     * appended.
     */
    public final Matrix matrix = new Matrix();

    public View contentView;
    /**
     * Set by zoomIn and zoomOut so the animation starts from dispatchDraw, after the states exist
     * and one transformed frame has been drawn.
     */
    public boolean startPending;
    /**
     * Thumbnail bounds; the caller's Rect is stored by reference, so updateScreenTop shifts the
     * caller's object. An all-zero rect skips the animation entirely.
     */
    public Rect thumbRect;
    /**
     * Content aspect ratio as width divided by height, used to fit the content into thumbRect.
     */
    public float widthHeightRatio;
    /**
     * True from a zoom request until the animation ends or startAnimation exits early; while true,
     * zoomIn and zoomOut return at once.
     */
    public boolean transforming;
    /**
     * Content is drawn as a virtual screen of screenWidth by screenHeight and then scaled, so
     * every scale value is relative to these sizes.
     */
    public int screenWidth;
    public int screenHeight;
    public int screenTop;

    /**
     * Checked only in onContentClick; direct zoomOut calls still run.
     */
    public boolean transformDisabled;
    //转场监听
    public OnTransformListener transformListener;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts a zoom-out from a given position and scale: currentState and fullState become copies
     * of baseState with left, top, alpha and scale replaced, so the out animation runs from there
     * to thumbState. baseState exists only after initTransformStates has seen a nonzero layout
     * size.
     */
    public void setThumbTransform(float x, float y, int width, int height, int alpha, float scale) {
        if (baseState == null) initTransformStates();
        ZoomState temp = baseState.clone();
        temp.left = x;
        temp.top = y;
        temp.alpha = alpha;
        temp.scale = scale;
        currentState = temp.clone();
        fullState = temp.clone();

        zoomOut();
    }

    public void setTransformDisabled(boolean disabled) {
        transformDisabled = disabled;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Custom drawing happens only during a transition; in every other status children draw
        // normally.
        if (status == Status.STATE_IN || status == Status.STATE_OUT) {
            // States are built lazily here; if the layout still has no size they stay null and
            // drawing falls back to the default.
            if (thumbState == null || fullState == null || currentState == null) initTransformStates();
            if (currentState == null) {
                super.dispatchDraw(canvas);
                return;
            }

            // The backdrop follows the animated alpha, so halfway through a zoom-in it is about
            // half-opaque black.
            setBackgroundAlpha(currentState.alpha);

            final int save = canvas.save();
            matrix.setScale(currentState.scale, currentState.scale);
            // Centres the scaled virtual screen inside the clip box. With screenWidth 1080 and
            // scale 0.25 the content is 270 wide; with a clip width of 200, offsetX is -(270 -
            // 200) / 2 = -35, cropping 35 pixels on each side.
            float offsetX = -(screenWidth * currentState.scale - currentState.width) / 2;
            float offsetY = -(screenHeight * currentState.scale - currentState.height) / 2;
            matrix.postTranslate(offsetX, offsetY);
            // Translate first so the clip rect and matrix are expressed relative to currentState's
            // top-left corner; the clip comes before concat so it is not scaled.
            canvas.translate(currentState.left, currentState.top);
            canvas.clipRect(0, 0, currentState.width, currentState.height);
            canvas.concat(matrix);
            if (contentView != null) {
                // Only contentView is drawn in this branch, since super.dispatchDraw is not called
                // here.
                contentView.draw(canvas);
            }
            canvas.restoreToCount(save);

            // The animation starts after the first transformed frame has drawn.
            if (startPending) {
                Logger.d("VideoDrag", "dispatchDraw: " + status + "    开始动画");
                Log.d("VideoDrag", "dispatchDraw: " + status + "    开始动画");
                startAnimation();
            }
            return;
        }
        // Exceptions thrown while drawing children are printed and swallowed instead of crashing
        // the frame.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initTransformStates() {
        // Runs once: all three states already existing means nothing to do, and an unlaid-out view
        // leaves every state untouched.
        if (thumbState != null && fullState != null && currentState != null) return;
        if (getWidth() == 0 || getHeight() == 0) return;
        // Width comes from the shorter display side and height from the longer side minus
        // screenTop, so the virtual screen is portrait-shaped in either orientation.
        int screenWidth = getMinScreenSide(getContext());
        int screenHeight = getScreenHeightWithOffset(getContext(), screenTop);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        thumbState = new ZoomState();
        thumbState.alpha = 0;
        // A missing thumbRect is treated as an empty rect at the origin.
        if (thumbRect == null) thumbRect = new Rect();
        thumbState.left = thumbRect.left;
        thumbState.top = thumbRect.top;
        thumbState.width = thumbRect.width();
        thumbState.height = thumbRect.height();

        //根据 thumbRect 计算出图片在屏幕以铺满方式显示的宽高
        float scaleWidth;
        float scaleHeight;
        float thumbWidthWithScale;
        float thumbHeightWithScale;

        //根据图片的宽高比计算图片显示的时候的宽高
        if ((1.0f * thumbRect.width()) / thumbRect.height() >= widthHeightRatio) {
            thumbWidthWithScale = thumbRect.width();
            if (widthHeightRatio > 0.4f) {
                thumbHeightWithScale = thumbRect.width() / widthHeightRatio;
            } else {
                thumbHeightWithScale = thumbRect.height();
            }
        } else {
            thumbWidthWithScale = thumbRect.height() * widthHeightRatio;
            thumbHeightWithScale = thumbRect.height();
        }

        scaleWidth = thumbWidthWithScale / screenWidth;
        scaleHeight = thumbHeightWithScale / screenHeight;
        // The larger factor makes the scaled virtual screen cover the thumbnail. On a 1080x1920
        // screen with a 300x300 fit, 300/1080 = 0.278 beats 300/1920 = 0.156.
        thumbState.scale = Math.max(scaleWidth, scaleHeight);

        // The smaller factor fits the whole virtual screen inside the layout. Layout 1080x1800
        // over 1080x1920 gives min(1.0, 0.9375), so the content is 1012x1800 with left (1080 -
        // 1012) / 2 = 34.
        scaleWidth = getWidth() / (float) screenWidth;
        scaleHeight = getHeight() / (float) screenHeight;
        fullState = new ZoomState();
        fullState.scale = Math.min(scaleWidth, scaleHeight);
        fullState.alpha = 255;
        int fullWidth = (int) (screenWidth * fullState.scale);
        int fullHeight = (int) (screenHeight * fullState.scale);
        fullState.left = (getWidth() - fullWidth) / 2f;
        // With fullscreen layout flags the content is pinned to the top instead of centred
        // vertically.
        fullState.top = isFullScreen(this) ? 0 : (getHeight() - fullHeight) / 2f;
        fullState.width = fullWidth;
        fullState.height = fullHeight;

        //根据当前状态初始化 currentState
        if (status == Status.STATE_IN) {
            currentState = thumbState.clone();
        } else if (status == Status.STATE_OUT) {
            currentState = fullState.clone();
        }
        baseState = fullState;

    }

    /**
     * True on API 21 or later when either the layout-stable or the layout-fullscreen flag is set
     * on the view.
     */
    public final boolean isFullScreen(View view) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (view.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) != 0;
    }

    public final void startAnimation() {
        // Cleared first so the invalidations made during the animation do not start it again.
        startPending = false;
        if (currentState == null) {
            transforming = false;
            return;
        }
        // With an all-zero thumbnail there is nothing to animate to, so the end is reported at
        // once and a zoom-in goes straight to STATE_NORMAL.
        if (thumbRect != null && thumbRect.left == 0 && thumbRect.top == 0 && thumbRect.right == 0 && thumbRect.bottom == 0) {
            //缩略图区域为空时不做动画
            if (transformListener != null) {
                transformListener.onTransformEnd(status);
                if (status == Status.STATE_IN)
                    setBackgroundAlpha(255);
            }
            if (status == Status.STATE_IN) {
                status = Status.STATE_NORMAL;
            }
            transforming = false;
            return;
        }

        // Detaching the previous animator's listeners keeps its callbacks from writing into
        // currentState or changing status after it is replaced.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }

        animator = new ValueAnimator();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // STATE_IN animates thumbState to fullState and STATE_OUT the reverse, both over 250 ms;
        // the property names must match those read in updateAnimatedState.
        if (status == Status.STATE_IN) {
            PropertyValuesHolder animScale = PropertyValuesHolder.ofFloat("animScale", thumbState.scale, fullState.scale);
            PropertyValuesHolder animAlpha = PropertyValuesHolder.ofInt("animAlpha", thumbState.alpha, fullState.alpha);
            PropertyValuesHolder animLeft = PropertyValuesHolder.ofFloat("animLeft", thumbState.left, fullState.left);
            PropertyValuesHolder animTop = PropertyValuesHolder.ofFloat("animTop", thumbState.top, fullState.top);
            PropertyValuesHolder animWidth = PropertyValuesHolder.ofFloat("animWidth", thumbState.width, fullState.width);
            PropertyValuesHolder animHeight = PropertyValuesHolder.ofFloat("animHeight", thumbState.height, fullState.height);
            animator.setDuration(250);
            animator.setValues(animScale, animAlpha, animLeft, animTop, animWidth, animHeight);
        } else if (status == Status.STATE_OUT) {
            PropertyValuesHolder animScale = PropertyValuesHolder.ofFloat("animScale", fullState.scale, thumbState.scale);
            PropertyValuesHolder animAlpha = PropertyValuesHolder.ofInt("animAlpha", fullState.alpha, thumbState.alpha);
            PropertyValuesHolder animLeft = PropertyValuesHolder.ofFloat("animLeft", fullState.left, thumbState.left);
            PropertyValuesHolder animTop = PropertyValuesHolder.ofFloat("animTop", fullState.top, thumbState.top);
            PropertyValuesHolder animWidth = PropertyValuesHolder.ofFloat("animWidth", fullState.width, thumbState.width);
            PropertyValuesHolder animHeight = PropertyValuesHolder.ofFloat("animHeight", fullState.height, thumbState.height);
            animator.setDuration(250);
            animator.setValues(animScale, animAlpha, animLeft, animTop, animWidth, animHeight);
        }
        animator.addUpdateListener((animation -> updateAnimatedState(animation)));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.d("VideoDrag", "dispatchDraw: " + status + "    动画结束");
                if (transformListener != null) {
                    transformListener.onTransformEnd(status);
                    if (status == Status.STATE_OUT) setVisibility(GONE);
                }
                if (status == Status.STATE_IN) {
                    status = Status.STATE_NORMAL;
                    setBackgroundAlpha(255);
                } else if (status == Status.STATE_OUT) {
                    setBackgroundAlpha(0);
                }
                transforming = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // When the item_image_key tag is set, the tag and the long-click listener are both
                // cleared as the animation starts.
                if(getTag(R.id.item_image_key) != null) {
                    setTag(R.id.item_image_key, null);
                    setOnLongClickListener(null);
                }
                if (transformListener != null) {
                    transformListener.onTransformStart(status);
                }
            }
        });
        animator.start();
    }

    /**
     * Copies the six interpolated values into currentState and invalidates, so dispatchDraw
     * renders the new frame; the casts rely on the holder types set in startAnimation.
     */
    private void updateAnimatedState(ValueAnimator animation) {
        currentState.alpha = (int) animation.getAnimatedValue("animAlpha");
        currentState.scale = (float) animation.getAnimatedValue("animScale");
        currentState.left = (float) animation.getAnimatedValue("animLeft");
        currentState.top = (float) animation.getAnimatedValue("animTop");
        currentState.width = (float) animation.getAnimatedValue("animWidth");
        currentState.height = (float) animation.getAnimatedValue("animHeight");
        invalidate();
    }

    /**
     * Captures screenTop before the states are built, since both the virtual screen height and
     * thumbRect depend on it; the animation itself waits for the next draw.
     */
    public void zoomIn() {
        if (transforming) return;
        updateScreenTop();
        transforming = true;
        startPending = true;
        status = Status.STATE_IN;
        invalidate();
    }

    public void zoomOut() {
        if (transforming) return;
        transforming = true;
        // Any view scale left from an earlier gesture is reset so it does not compound with the
        // canvas transform; only X is checked, but both axes are reset.
        if (getScaleX() != 1.0f) {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
        startPending = true;
        status = Status.STATE_OUT;
        invalidate();
    }

    public final void updateScreenTop() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Subtracting the view's on-screen top converts a thumbRect given in screen coordinates
        // into this view's coordinates; each call subtracts again.
        screenTop = location[1];
        if (thumbRect != null) {
            thumbRect.top -= screenTop;
            thumbRect.bottom -= screenTop;
        }
    }

    @Keep
    public void setBackgroundAlpha(int alpha) {
        // Clamps to 0..255 and moves the value into the alpha byte of black, so 128 gives
        // 0x80000000, a half-transparent black.
        alpha = Math.min(255, Math.max(0, alpha)) << 24;
        int color = 0 + alpha;
        setBackgroundColor(color);
    }

    public void setContentView(View view) {
        contentView = view;
        // Tapping the content zooms out unless transforming is disabled; the view must be
        // non-null.
        contentView.setOnClickListener(this::onContentClick);
    }

    public void setOnTransformListener(OnTransformListener listener) {
        transformListener = listener;
    }

    public void setThumbRect(Rect rect) {
        thumbRect = rect;
    }

    public void setWidthAndHeightRatio(float ratio) {
        widthHeightRatio = ratio;
    }

    public static int getScreenHeightWithOffset(Context context, int offset) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Longer display side minus offset, regardless of orientation: 1080x2340 with offset 80
        // gives 2260.
        return Math.max(dm.widthPixels, dm.heightPixels) - offset;
    }

    public static int getMinScreenSide(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    private void onContentClick(View v) {
        if (transformDisabled) return;
        zoomOut();
    }

    /**
     * Both callbacks receive the status at that moment, so a zoom-in reports STATE_IN at its end,
     * before the status returns to STATE_NORMAL.
     */
    public interface OnTransformListener {
        void onTransformStart(Status status);

        void onTransformEnd(Status status);
    }

    /**
     * STATE_IN runs thumbnail to full, STATE_OUT runs full to thumbnail, and STATE_NORMAL means no
     * transition is drawn.
     */
    public enum Status {
        STATE_NORMAL, STATE_IN, STATE_OUT
    }

    /**
     * Left, top, width and height are in layout pixels, alpha runs 0 to 255, and scale is relative
     * to the virtual screen; all fields are primitives, so the shallow clone gives an independent
     * copy and the fallback copies them by hand.
     */
    public static class ZoomState implements Cloneable {
        public float left;
        public float top;
        public float width;
        public float height;
        public int alpha;
        public float scale;

        @Override
        public ZoomState clone() {
            try {
                return (ZoomState) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                ZoomState zoomState = new ZoomState();
                zoomState.left = left;
                zoomState.top = top;
                zoomState.width = width;
                zoomState.height = height;
                zoomState.alpha = alpha;
                zoomState.scale = scale;
                return zoomState;
            }
        }
    }
}
