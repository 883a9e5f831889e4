/*
 * Renders a count or short text as a badge on a coloured background, or as a plain coloured dot.
 * Attributes read at construction choose the fill colour, the border colour resource and whether a
 * border is drawn. Each size change rebuilds the background: one character gets a circle with glow
 * and ring from BadgeOvalShape, and longer text gets a rounded pill from BadgeBackgroundDrawable.
 * showDot resizes the view and sets wrapContent, and the next non-blank text seen by onTextChanged
 * restores wrap-content layout and clears that flag. Both inner classes read the outer view's
 * fields when they are built and drawn.
 */
package com.dorririo.matuan.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dorririo.matuan.Mama;
import com.dorririo.matuan.R;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public class BadgeTextView extends AppCompatTextView {

    /**
     * Fill colour for both background shapes and the dot; initAttributes reads the XML colour only
     * while this is still 0.
     */
    public int badgeColor;
    public float strokeWidthPx;
    /**
     * Evaluated after the superclass constructor returns: strokeWidthPx becomes 1.1dp in pixels
     * and shadowRadius its truncation, e.g. at density 3.0 that is 3.3px and 3.
     */
    public int shadowRadius = (int) (strokeWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.1F, getResources().getDisplayMetrics()));
    public boolean showBorder;
    /**
     * Integer padding base derived from the text size in initAttributes.
     */
    public int strokeWidth;
    /**
     * True after showDot; tells onTextChanged to switch the layout params back to wrap-content
     * once real text arrives.
     */
    public boolean wrapContent;
    /**
     * Colour resource id for the ring and the pill outline, resolved with ContextCompat when each
     * drawable is created.
     */
    public int borderColorRes = R.color.CB;

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    /**
     * Runs once from the three-argument constructor, after the field initialisers, so shadowRadius
     * is already set when the padding is computed.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        float fontPX = getTextSize();
        // Three eighths of the text size, truncated: a 32px text size gives |32 - 8| / 2 = 12.
        strokeWidth = (int) ((Math.abs(fontPX - fontPX / 4) / 2));
        int padding = strokeWidth + shadowRadius * 2;
        // Horizontal padding leaves room for the border and glow on both sides; with strokeWidth
        // 12 and shadowRadius 3 this is setPadding(18, 1, 19, 5), so the text area sits slightly
        // higher than centre.
        setPadding(padding, shadowRadius - 2, padding + 1, shadowRadius + 2);
        // The TypedArray must be recycled once read, which the last step of this method does.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeTextView);
        // attributes read: badge color, border color, show border
        if (badgeColor == 0) {
            // Default used only when the attribute is absent.
            badgeColor = a.getColor(R.styleable.BadgeTextView_badgeColor, 0xFFFF0100);
        }
        borderColorRes = a.getResourceId(R.styleable.BadgeTextView_badgeBorderColor, R.color.CB);
        // The border is shown when the attribute is absent.
        showBorder = a.getBoolean(R.styleable.BadgeTextView_badgeShowBorder, true);
        a.recycle();
    }

    @SuppressLint("WrongConstant")
    public final void updateBackground(int width, int height) {
        // Zero or negative sizes, as before the first layout, leave the background untouched; null
        // text returns early too.
        if (width > 0 && height > 0) {
            CharSequence charSequence = getText();
            if (charSequence == null) {
                return;
            }
            // Empty text matches neither branch, so the previous background stays.
            if (charSequence.length() == 1) {
                int min = Math.min(width, height);
                // Diameter is the shorter side less 3px: a 60 by 54 area gives 51. This
                // constructor also writes the view's shadowRadius.
                BadgeOvalShape ovalShape = new BadgeOvalShape(shadowRadius, min - 3);
                ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);
                // The view is switched to a software layer, with the shape's paint as the layer
                // paint, before the background is set.
                ViewCompat.setLayerType(BadgeTextView.this, View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
                shapeDrawable.getPaint().setColor(badgeColor);
                ViewCompat.setBackground(BadgeTextView.this, shapeDrawable);
            } else if (charSequence.length() > 1) {
                // Two or more characters get the pill drawable; its fill paint is coloured here,
                // while its border paint was coloured in its constructor.
                BadgeBackgroundDrawable drawable = new BadgeBackgroundDrawable();
                drawable.getFillPaint().setColor(badgeColor);
                ViewCompat.setLayerType(BadgeTextView.this, View.LAYER_TYPE_SOFTWARE, drawable.getFillPaint());
                ViewCompat.setBackground(BadgeTextView.this, drawable);
            }
        }
    }

    /**
     * Maps a count to badge text at 10sp: 150 shows "99+", 7 shows "7", and 0 or below shows "0".
     * The view stays visible unless the count is not positive and dotVisible is true, in which
     * case it becomes GONE.
     */
    public void updateCount(int count, boolean dotVisible) {
        if (count > 0) {
            if (count > 99) {
                setText("99+");
                setTextSize(10);
                setVisibility(View.VISIBLE);
            } else {
                setText(String.valueOf(count));
                setTextSize(10);
                setVisibility(View.VISIBLE);
            }
        } else {
            setText("0");
            setTextSize(10);
            if (dotVisible) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Calls showDot without highlight margins, which still shows a dot at the default size rather
     * than hiding the view.
     */
    public void resetHighLightMode() {
        setHighLightMode(false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The height is reduced by shadowRadius, so a 60 by 60 view with shadowRadius 3 builds its
        // background from 60 by 57.
        updateBackground(w, h - shadowRadius);
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String textString = text == null ? "" : text.toString().trim();
        // Blank or whitespace-only text, including the empty text showDot sets, leaves the dot
        // layout in place. The first non-blank text resets both dimensions to WRAP_CONTENT and
        // clears the flag, so this runs once per showDot.
        if (wrapContent && !"".equals(textString)) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(params);
            wrapContent = false;
        }
    }

    @SuppressLint("WrongConstant")
    public void showDot(boolean highLight, int width, int height) {
        // Set before setText("") below so that onTextChanged sees the flag; the empty text does
        // not clear it.
        wrapContent = true;
        // Needs layout params from a parent, so this must run after the view is attached to a
        // layout.
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A zero width falls back to Mama.AppHost.dpToPx(6), and a zero height copies the width,
        // giving a round dot.
        if (width == 0) {
            width = (int) Mama.AppHost.dpToPx(6);
        }
        lp.width = width;
        lp.height = height == 0 ? width : height;
        // Top and right margins are applied only when the params are FrameLayout params.
        if (highLight && lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams marginLp = (FrameLayout.LayoutParams) lp;
            int marginWidth = ((int) Mama.AppHost.dpToPx(6));
            marginLp.topMargin = marginWidth;
            marginLp.rightMargin = marginWidth;
        }
        setLayoutParams(lp);
        // The dot is a plain oval filling the whole view, with no border or glow, unlike the
        // single-character background.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        ViewCompat.setLayerType(BadgeTextView.this, View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
        shapeDrawable.getPaint().setColor(badgeColor);
        shapeDrawable.getPaint().setAntiAlias(true);
        ViewCompat.setBackground(BadgeTextView.this, shapeDrawable);

        // Clearing the text hides any count, and a later size change leaves this background alone
        // because updateBackground skips empty text.
        setText("");
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setBackgroundColor(int badgeColor) {
        // Stores the colour instead of calling the View implementation, then rebuilds the badge
        // background at the current size. Before layout that size is 0, so the colour shows only
        // after the next size change.
        this.badgeColor = badgeColor;
        updateBackground(getWidth(), getHeight());
    }

    /**
     * Counts of zero or less hide the view.
     */
    public void setBadgeCount(int count) {
        updateCount(count, true);
    }

    public void setBadgeHeight(float dpHeight) {
        float heightPx = Mama.AppHost.dpToPx(dpHeight);
        setHeight((int) heightPx);
    }

    public void setBadgeText(String text) {
        // Null or empty text hides the view without changing the current text.
        if (TextUtils.isEmpty(text)) {
            setVisibility(View.GONE);
        } else {
            setText(text);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any call, true or false, turns the badge into a dot; true also adds top and right margins.
     */
    public void setHighLightMode(boolean highLight) {
        showDot(highLight, 0, 0);
    }

    /**
     * Oval drawn in three layers: a radial dark glow, an optional border ring, then the fill
     * circle in the ShapeDrawable paint.
     */
    public class BadgeOvalShape extends OvalShape {

        public final Paint glowPaint;
        public final Paint strokePaint;
        public final int diameter;

        public BadgeOvalShape(int shadowRadius, int diameter) {
            glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidthPx);
            strokePaint.setColor(ContextCompat.getColor(getContext(),
                    borderColorRes));
            // Writes the enclosing view's shadowRadius, which draw and onSizeChanged also read.
            BadgeTextView.this.shadowRadius = shadowRadius;
            this.diameter = diameter;
            if (BadgeTextView.this.shadowRadius > 0) {
                // Dark translucent centre fading to transparent at diameter / 2 + shadowRadius.
                // CLAMP keeps everything beyond that radius transparent.
                Shader radialGradient =
                        new RadialGradient(diameter / 2f, diameter / 2f,
                                diameter / 2f + BadgeTextView.this.shadowRadius, new int[] {0x55000000, 0}, null,
                                Shader.TileMode.CLAMP);
                glowPaint.setShader(radialGradient);
            }
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // All circles are centred on the view, not on the shape bounds, so they stay centred
            // when the view is not square.
            int viewWidth = BadgeTextView.this.getWidth();
            int viewHeight = BadgeTextView.this.getHeight();
            float cx = viewWidth / 2f;
            float cy = viewHeight / 2f;
            // Glow radius reaches shadowRadius past the fill, less half the stroke width: diameter
            // 51, shadowRadius 3 and strokeWidthPx 3.3 give 25.5 + 3 - 1.65 = 26.85.
            float outerRadius = diameter / 2f + BadgeTextView.this.shadowRadius - strokeWidthPx / 2f;
            canvas.drawCircle(cx, cy, outerRadius, glowPaint);
            float radius = diameter / 2f + BadgeTextView.this.shadowRadius - strokeWidthPx / 2f;
            // The ring uses the same radius as the glow, so the outer edge of the stroke lies
            // exactly shadowRadius beyond the fill circle (26.85 + 1.65 = 28.5).
            if (showBorder) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
            // The fill is drawn last, so it covers the inner part of the glow.
            canvas.drawCircle(cx, cy, diameter / 2f, paint);
        }
    }

    /**
     * Pill background for multi-character badges: the fill and the optional stroke are drawn as
     * the same rounded rect.
     */
    public class BadgeBackgroundDrawable extends Drawable {
        public final RectF bounds = new RectF();
        public final Paint strokePaint;
        public final Paint fillPaint;

        public BadgeBackgroundDrawable() {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidthPx);
            strokePaint.setColor(ContextCompat.getColor(getContext(),
                    borderColorRes));
        }

        public Paint getFillPaint() {
            return fillPaint;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // A corner radius equal to the full height is more than half the height, which the
            // canvas scales down, so the ends come out as semicircles.
            final float radius = bounds.height();
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
            if (showBorder) {
                canvas.drawRoundRect(bounds, radius, radius, strokePaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Only the fill alpha changes; the border keeps its own.
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            final int strokeInset = strokeWidth / 2;
            // A 2.5px inset on every side leaves room around the rect for the stroke, which is
            // centred on its edge.
            bounds.left = left + 2.5F;
            bounds.top = top + 2.5F;
            bounds.right = right - 2.5F;
            bounds.bottom = bottom - 2.5F;
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
