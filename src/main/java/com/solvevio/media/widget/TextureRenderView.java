/*
 * A TextureView that takes its measured size from a MeasureHelper, based on the video size, scale
 * type and rotation, and relays its SurfaceTexture lifecycle to registered SurfaceCallback
 * listeners. The inner SurfaceCallbacks is installed as the texture listener in init. It stores
 * the latest texture and, on each availability, size change or destruction, wraps that texture in
 * a new RenderSurfaceHolder and notifies every key in its callbacks map. getSurfaceHolder builds a
 * holder from the last stored texture, which stays null until the texture first becomes available.
 */
package com.solvevio.media.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.Logger;
import unnamed.MeasureHelper;
import unnamed.RenderHolder;
import unnamed.SurfaceCallback;
import unnamed.SurfaceStateListener;

@TargetApi(14)
public class TextureRenderView extends TextureView {
    public MeasureHelper measureHelper;
    public SurfaceCallbacks surfaceListener;

    public TextureRenderView(Context context) {
        super(context);
        init(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Final because both constructors call it; a subclass override would otherwise run before that
     * subclass's own fields are initialised.
     */
    public final void init(Context context) {
        measureHelper = new MeasureHelper(this);
        surfaceListener = new SurfaceCallbacks(this);
        setSurfaceTextureListener(surfaceListener);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero or negative dimension is ignored, so the view keeps its previous video size.
        if (videoWidth > 0 && videoHeight > 0) {
            // Layout is requested only when the helper reports that the stored size actually
            // changed.
            if (measureHelper.updateVideoSize(videoWidth, videoHeight)) {
                requestLayout();
            }
        }
    }

    public Bitmap getScreenShot() {
        return getBitmap();
    }

    public View getView() {
        return this;
    }

    public RenderHolder getSurfaceHolder() {
        // If no texture has become available yet, the holder is built with a null texture.
        return new RenderSurfaceHolder(this, SurfaceCallbacks.getSurfaceTexture(surfaceListener), surfaceListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // The two calls bracket super, so the log shows entries from before and after the base
        // class detaches.
        surfaceListener.willDetachFromWindow();
        super.onDetachedFromWindow();
        surfaceListener.didDetachFromWindow();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(TextureRenderView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TextureRenderView.class.getName());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes entirely from the helper; TextureView's own measuring is not used.
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    public void setForceScaleFillTypeParent(final boolean on) {
        // The helper returns true only when the flag changed, so repeating the same value causes
        // no relayout.
        if (measureHelper.setForceScaleFill(on)) {
            requestLayout();
        }
    }

    public void setScaleType(int scaleType) {
        measureHelper.setScaleType(scaleType);
        // Unlike setVideoSize, this always requests a layout, even when the scale type is
        // unchanged.
        requestLayout();
    }

    public void setVideoRotation(int degree) {
        measureHelper.setVideoRotation(degree);
        // The helper receives the degree for measuring, and setRotation turns the drawn view by
        // the same amount; no layout is requested here.
        setRotation(degree);
    }

    public static final class SurfaceCallbacks implements SurfaceTextureListener, SurfaceStateListener {
        public SurfaceTexture surfaceTexture;
        /**
         * Returned from onSurfaceTextureDestroyed. True lets TextureView release the texture
         * itself; false leaves releasing it to the code holding the texture.
         */
        public boolean releaseOnDestroy = true;
        /**
         * Used as a set: only the keys are read. ConcurrentHashMap lets callbacks be added or
         * removed while a notification loop is running, and it rejects null keys.
         */
        public Map<SurfaceCallback, Object> callbacks = new ConcurrentHashMap<>();
        /**
         * A weak reference, so the listener does not keep the view alive. Once the view is
         * collected, holders are built with a null view.
         */
        public WeakReference<TextureRenderView> viewRef;

        public SurfaceCallbacks(TextureRenderView view) {
            viewRef = new WeakReference<>(view);
        }

        public static SurfaceTexture getSurfaceTexture(SurfaceCallbacks holder) {
            return holder.surfaceTexture;
        }

        public void didDetachFromWindow() {
            Logger.d("TextureRenderView", "didDetachFromWindow()");
        }

        public void willDetachFromWindow() {
            Logger.d("TextureRenderView", "willDetachFromWindow()");
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            this.surfaceTexture = surface;
            RenderSurfaceHolder holder = new RenderSurfaceHolder(viewRef.get(), surfaceTexture, this);
            for (SurfaceCallback callback : callbacks.keySet()) {
                // Width and height are passed as 0, not as the sizes this method receives.
                callback.onSurfaceAvailable(holder, 0, 0);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            this.surfaceTexture = surface;
            RenderSurfaceHolder holder = new RenderSurfaceHolder(viewRef.get(), surfaceTexture, this);
            for (SurfaceCallback callback : callbacks.keySet()) {
                // Here the real width and height are passed, with 0 in the second argument.
                callback.onSurfaceSizeChanged(holder, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The destroyed texture is still stored, so getSurfaceHolder keeps returning it after
            // destruction.
            this.surfaceTexture = surface;

            RenderSurfaceHolder holder = new RenderSurfaceHolder(viewRef.get(), surfaceTexture, this);
            for (SurfaceCallback callback : callbacks.keySet()) {
                callback.onSurfaceDestroyed(holder);
            }
            Logger.d("TextureRenderView", "onSurfaceTextureDestroyed: destroy: " + releaseOnDestroy);
            return releaseOnDestroy;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    public static final class RenderSurfaceHolder implements RenderHolder {
        /**
         * The constructor keeps none of its arguments.
         */
        public RenderSurfaceHolder(TextureRenderView view, SurfaceTexture surfaceTexture, SurfaceStateListener listener) {
        }
    }
}
