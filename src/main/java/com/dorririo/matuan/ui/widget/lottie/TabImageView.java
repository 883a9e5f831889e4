/*
 * Tab icon that stacks a Lottie animation and a static image in one centered frame and shows one
 * at a time. A click hides the image and plays the animation once from frame 0. When it ends or is
 * cancelled, updateVisibility shows the image if one is set; otherwise the Lottie view stays
 * visible, on its last frame when selected and on frame 0 when not. Selection changes use the same
 * method unless an animation is running. Asset paths carry a tab/ or tab_night/ prefix, chosen by
 * the NightMode boolean resource.
 */
package com.dorririo.matuan.ui.widget.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorririo.matuan.R;

public class TabImageView extends FrameLayout implements Animator.AnimatorListener {

    public final String assetName;
    public final SafeLottieView lottieView;
    public final ImageView imageView;

    public TabImageView(Context context) {
        this(context, null);
    }

    private String getAssetPath() {
        return getPrefix() + assetName;
    }

    private String getPrefix() {
        if (getResources().getBoolean(R.bool.NightMode)) {
            return "tab_night/";
        }
        return "tab/";
    }

    public final void resetFrame() {
        lottieView.setFrame(0);
    }

    public final void updateVisibility() {
        lottieView.pauseAnimation();

        final boolean hasDrawable = imageView.getDrawable() != null;

        if (!hasDrawable) {
            imageView.setVisibility(INVISIBLE);
            lottieView.setVisibility(VISIBLE);

            if (isSelected()) {
                // getMaxFrame returns a float, and the cast drops any fraction, so 59.6 becomes
                // frame 59.
                lottieView.setFrame((int) lottieView.getMaxFrame());
            } else {
                lottieView.setFrame(0);
            }
        } else {
            lottieView.setVisibility(INVISIBLE);
            imageView.setVisibility(VISIBLE);
        }
    }

    public void setImage(String assetName, Drawable image) {
        imageView.setImageDrawable(image);

        // endsWith ignores the prefix, so a loaded tab/home.json already matches home.json and is
        // not reloaded; any other asset is loaded with the current prefix.
        if (!lottieView.getAssetName().endsWith(assetName)) {
            lottieView.setAnimation(getPrefix() + assetName);
        }
    }

    @Override
    public boolean callOnClick() {
        imageView.setVisibility(INVISIBLE);
        lottieView.setVisibility(VISIBLE);

        final String current = lottieView.getAssetName();
        // Replaces everything up to the first slash with the current prefix: tab/home.json in
        // night mode becomes tab_night/home.json and is reloaded, while a path that already
        // matches is left alone.
        final String path = getPrefix() + current.substring(current.indexOf('/') + 1);
        if (!path.equalsIgnoreCase(current)) {
            lottieView.setAnimation(path);
        }

        if (!lottieView.isAnimating()) {
            lottieView.playAnimation();
        }

        return super.callOnClick();
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        // Skipping this during playback lets a click animation finish; onAnimationEnd then applies
        // the new selection state.
        if (!lottieView.isAnimating()) {
            updateVisibility();
        }
    }

    public TabImageView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public TabImageView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

        final TypedArray t = context.obtainStyledAttributes(set, R.styleable.TabImageView);

        lottieView = new SafeLottieView(context);
        lottieView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The Lottie view is always a tabSize square, while the image has its own size attributes,
        // and a value of 0 or a missing one falls back to tabSize.
        final int dim = getResources().getDimensionPixelSize(R.dimen.tabSize);
        LayoutParams p = new LayoutParams(dim, dim);
        p.gravity = Gravity.CENTER;
        addView(lottieView, p);

        final int imageHeight = (int) t.getDimension(R.styleable.TabImageView_tabImageHeight, 0);
        final int imageWidth = (int) t.getDimension(R.styleable.TabImageView_tabImageWidth, 0);
        final int height = imageHeight == 0 ? getResources().getDimensionPixelSize(R.dimen.tabSize) : imageHeight;
        final int width = imageWidth == 0 ? getResources().getDimensionPixelSize(R.dimen.tabSize) : imageWidth;

        LayoutParams p2 = new LayoutParams(width, height);
        p2.gravity = Gravity.CENTER;
        addView(imageView, p2);

        // The children copy this frame's drawable state, so selected and pressed states reach
        // them.
        lottieView.setDuplicateParentStateEnabled(true);
        imageView.setDuplicateParentStateEnabled(true);

        lottieView.addAnimatorListener(this);
        // A repeat count of 0 makes each click play the animation only once.
        lottieView.setRepeatCount(0);

        final Drawable image = t.getDrawable(R.styleable.TabImageView_tabImage);
        assetName = t.getString(R.styleable.TabImageView_tabAssetName);
        t.recycle();

        imageView.setImageDrawable(image);

        imageView.setVisibility(VISIBLE);
        lottieView.setVisibility(INVISIBLE);
        lottieView.setRepeatMode(ValueAnimator.RESTART);

        // The paths are compared ignoring case, so only a path that differs triggers a load.
        if (!getAssetPath().equalsIgnoreCase(lottieView.getAssetName())) {
            lottieView.setAnimation(getAssetPath());
        }
    }

    // region Animator.AnimatorListener

    @Override
    public void onAnimationStart(Animator animation) {
        // Starting at frame 0 makes each play begin from the first frame, whatever frame the tab
        // was left on.
        resetFrame();

    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        resetFrame();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Both end and cancel restore the resting view for the current selection.
        updateVisibility();
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        updateVisibility();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        updateVisibility();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    // endregion
}
