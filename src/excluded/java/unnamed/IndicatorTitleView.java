/*
 * A tab title view made of a TextView and a badge "crumb", both inflated from a layout into this
 * frame, which an indicator drives through IndicatorItem callbacks. During a swipe, the transition
 * callbacks blend the color (API 21 and up) and, optionally, the text size by the fraction f, then
 * record whether f is strictly between 0 and 1. While that flag is set, onSelected and
 * onDeselected skip the color and size resets, so they do not overwrite the blended values. Colors
 * are stored as resource ids and resolved each time they are used. The registered listener is told
 * only after the view has updated itself.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorririo.matuan.Mama;
import com.dorririo.matuan.R;
import com.dorririo.matuan.ui.widget.BadgeTextView;

public class IndicatorTitleView extends FrameLayout implements IndicatorItem {
    public int crumbHeight;
    public int crumbWidth;
    public BadgeTextView crumbView;
    /**
     * Written only by updateTransitionState; read by onSelected and onDeselected to decide whether
     * to apply the final color and size.
     */
    public boolean inTransition = false;
    /**
     * Holds a color resource id, not a color value; it goes through resolveColor before use, as
     * does selectedColor.
     */
    public int normalColor;
    public OnSelectedListener onSelectedListener;
    public int selectedBackground;
    public int selectedColor;
    public boolean selectedTextBold;
    /**
     * Size in dip; 0 means the selected state leaves the text size unchanged and disables size
     * interpolation.
     */
    public float selectedTextSize = 16f;
    public TextView titleView;

    public IndicatorTitleView(Context context) {
        super(context, null);
        initView(context);
    }

    public final int resolveColor(int colorFlag) {
        return ContextCompat.getColor(getContext(), colorFlag);
    }

    public boolean isCrumbVisible() {
        return this.crumbView.getVisibility() == VISIBLE;
    }

    /**
     * Turning off child and padding clipping lets content such as the crumb draw past those edges.
     */
    public final void initView(Context context) {
        inflate(context, R.layout.view_indicator_title, this);
        setClipChildren(false);
        setClipToPadding(false);
        this.titleView = (TextView) findViewById(R.id.title);
        this.crumbView = (BadgeTextView) findViewById(R.id.crumb);
    }

    /**
     * The whole view counts as content, so each edge is this view's own position in its parent.
     */
    @Override
    public int getContentBottom() {
        return getBottom();
    }

    @Override
    public int getContentLeft() {
        return getLeft();
    }

    @Override
    public int getContentRight() {
        return getRight();
    }

    @Override
    public int getContentTop() {
        return getTop();
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public final boolean isInTransition() {
        return this.inTransition;
    }

    /**
     * True only mid-swipe with scaling on; the selection callbacks then leave the interpolated
     * size alone.
     */
    public final boolean isTextScaling() {
        return this.inTransition && this.textScaleEnabled;
    }

    /**
     * Public with no setter; it defaults to false, which keeps text size fixed during transitions.
     */
    public boolean textScaleEnabled;

    @Override
    public void onDeselected(int i, int i2) {
        TextView textView = this.titleView;
        if (textView != null) {
            if (!isInTransition()) {
                textView.setTextColor(resolveColor(this.normalColor));
            }
            if (!isTextScaling()) {
                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
            }
            // Bold is cleared even mid-transition, unlike color and size.
            this.titleView.getPaint().setFakeBoldText(false);
        }
        // Resource 0 removes the background.
        setBackgroundResource(0);
        OnSelectedListener onSelectedListener = this.onSelectedListener;
        if (onSelectedListener != null) {
            onSelectedListener.onDeselected(i, i2);
        }
    }

    @Override
    public void onSelected(int i, int i2) {
        TextView textView = this.titleView;
        if (textView != null) {
            if (!isInTransition()) {
                textView.setTextColor(resolveColor(this.selectedColor));
            }
            if (!isTextScaling() && this.selectedTextSize != 0.0f) {
                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.selectedTextSize);
            }
            this.titleView.getPaint().setFakeBoldText(this.selectedTextBold);
        }
        // A value of 0 keeps whatever background is already set rather than clearing it.
        int i3 = this.selectedBackground;
        if (i3 != 0) {
            setBackgroundResource(i3);
        }
        OnSelectedListener onSelectedListener = this.onSelectedListener;
        if (onSelectedListener != null) {
            onSelectedListener.onSelected(i, i2);
        }
    }

    // The view counts as mid-transition while the fraction lies strictly between 0 and 1.
    public final void updateTransitionState(float f) {
        this.inTransition = 0.0f < f && f < 1.0f;
    }

    @Override
    public void onTransitionToNormal(int i, int i2, float f, boolean z) {
        TextView textView = this.titleView;
        if (textView != null) {
            // Below API 21 the color jumps instead of blending; it is applied once f reaches an
            // end and onSelected or onDeselected runs.
            if (Build.VERSION.SDK_INT >= 21) {
                this.titleView.setTextColor(ColorEvaluator.evaluate(f, resolveColor(this.selectedColor), resolveColor(this.normalColor)));
            }
            // Interpolation is skipped when the selected size equals the normal 15.5 dip or is 0,
            // since there would be nothing to scale toward.
            if (this.textScaleEnabled && 15.5f != this.selectedTextSize && this.selectedTextSize != 0.0f) {
                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Mama.AppHost.lerp(f, this.selectedTextSize, 15.5f));
            }
        }
        // Done after the visual update; for example, f = 1.0 sets the flag to false, so the
        // following onSelected applies the final color and size.
        updateTransitionState(f);
    }

    @Override
    public void onTransitionToSelected(int i, int i2, float f, boolean z) {
        TextView textView = this.titleView;
        if (textView != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                this.titleView.setTextColor(ColorEvaluator.evaluate(f, resolveColor(this.normalColor), resolveColor(this.selectedColor)));
            }
            if (this.textScaleEnabled && 15.5f != this.selectedTextSize && this.selectedTextSize != 0.0f) {
                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Mama.AppHost.lerp(f, 15.5f, this.selectedTextSize));
            }
        }
        updateTransitionState(f);
    }

    public void setCrumbColor(int i) {
        // The argument is a color resource id.
        this.crumbView.setBackgroundColor(resolveColor(i));
    }

    // -1 hides the crumb, 0 shows a dot, any other value shows it as a badge count.
    public void setCrumbCount(int i) {
        if (this.crumbView != null) {
            if (i == -1) {
                this.crumbView.setVisibility(GONE);
            } else if (i == 0) {
                this.crumbView.setVisibility(VISIBLE);
                int i2 = this.crumbWidth;
                // The configured dot size is used only when both width and height are nonzero;
                // otherwise the badge falls back to resetHighLightMode.
                if (i2 == 0 || this.crumbHeight == 0) {
                    this.crumbView.resetHighLightMode();
                } else {
                    this.crumbView.showDot(false, i2, this.crumbHeight);
                }
            } else {
                this.crumbView.setVisibility(VISIBLE);
                this.crumbView.setBadgeCount(i);
            }
        }
    }

    public void setCrumbMargin(int i, int i2, int i3, int i4) {
        BadgeTextView badgeTextView = this.crumbView;
        if (badgeTextView != null) {
            LayoutParams layoutParams = (LayoutParams) badgeTextView.getLayoutParams();
            layoutParams.leftMargin = i;
            layoutParams.topMargin = i2;
            layoutParams.rightMargin = i3;
            layoutParams.bottomMargin = i4;
            // The params are set back so the new margins take effect in the next layout.
            this.crumbView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only stores the size; it takes effect on the next setCrumbCount(0).
     */
    public void setCrumbSize(int i, int i2) {
        this.crumbWidth = i;
        this.crumbHeight = i2;
    }

    public void setNormalColor(int i) {
        this.normalColor = i;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setSelectBg(int i) {
        this.selectedBackground = i;
    }

    public void setSelectedColor(int i) {
        this.selectedColor = i;
    }

    public void setSelectedTextBold(boolean z) {
        this.selectedTextBold = z;
    }

    public void setText(String str) {
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setText(str);
        }
    }

    public void setTextGravity(int i) {
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setGravity(i);
        }
    }

    /**
     * Takes dip; 0 disables both the selected size and interpolation.
     */
    public void setTextSelectedSize(float f) {
        this.selectedTextSize = f;
    }

    public void setTitlePadding(int i, int i2, int i3, int i4) {
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setPadding(i, i2, i3, i4);
        }
    }

    /**
     * Receives the same two ints passed to onSelected and onDeselected, after the view has
     * restyled itself.
     */
    public interface OnSelectedListener {
        void onDeselected(int i, int i2);

        void onSelected(int i, int i2);
    }
}
