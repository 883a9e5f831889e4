/*
 * Lottie view that scales animations from a design density and remembers the last asset name it
 * was given. Every constructor ends in the three-argument one, which reads the designDensity
 * attribute, sets the scale, then calls configure to pin API 24 to software rendering and log load
 * failures.
 */
package com.dorririo.matuan.ui.widget.lottie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import com.dorririo.matuan.R;
import unnamed.XlogHelper;

public class SafeLottieView extends LottieAnimationView {

    /**
     * Last name passed to setAnimation(String); TabImageView compares against it to skip needless
     * reloads.
     */
    public String assetName;

    public final void configure() {
        // Force software rendering on Android 7.0
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        setFailureListener(e -> XlogHelper.logError("SafeLottieView", e));
    }

    public SafeLottieView(Context context) {
        this(context, null);
    }

    public String getAssetName() {
        return assetName;
    }

    @Override
    public void setAnimation(String assetName) {
        this.assetName = assetName;
        super.setAnimation(assetName);
    }

    @Override
    public void setLayerType(int layerType, @Nullable Paint paint) {
        // Overrides any requested layer type on API 24 as well, so later calls cannot turn
        // hardware layers back on there.
        super.setLayerType(
                Build.VERSION.SDK_INT == Build.VERSION_CODES.N ? LAYER_TYPE_SOFTWARE : layerType,
                paint
        );
    }

    @Deprecated
    public final void initAttributes(Context context, AttributeSet set) {
        TypedArray t = context.obtainStyledAttributes(set, R.styleable.SafeLottieView);
        final int designDensity = t.getInteger(R.styleable.SafeLottieView_designDensity, 480);
        t.recycle();

        // The default density of 480 gives a scale of 160/480, about 0.33.
        setScale(160f / designDensity);

        configure();
    }

    public SafeLottieView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public SafeLottieView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        initAttributes(context, set);
    }
}
