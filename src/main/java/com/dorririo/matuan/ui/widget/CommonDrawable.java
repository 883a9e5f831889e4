/*
 * Paints a rounded or circular shape configured through CommonDrawableBuilder, with an optional
 * drop shadow, a solid or gradient fill, an extra gradient layer, an inner edge glow with a
 * fade-out mask, and a gradient border. The constructor copies the border colours, shadow values
 * and fixed corner radii from the builder. setBounds must run before draw, since it creates
 * outerRect, shrunk away from the shadow offset, and innerRect, which places the shadow. draw
 * reads the other builder fields on every call, reuses one Path and a few paints, and may
 * overwrite the shared cornerRadii in circle or corner-side mode before painting each layer.
 */
package com.dorririo.matuan.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class CommonDrawable extends Drawable {

    public enum GradientAngle {
        A0, A45, A90, A135
    }

    /**
     * Kept by reference and read on every draw, so later changes to fill, stroke, glow or border
     * width show on the next draw, while values copied in the constructor do not.
     */
    public CommonDrawableBuilder builder;

    /**
     * Scratch path, reset before each use in draw and drawGradientPath.
     */
    public final Path path;

    /**
     * Eight values in x,y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect expects; all zero unless set by the constructor or by draw.
     */
    public final float[] cornerRadii;

    public final int[] borderColors;

    /**
     * Applied to the canvas at the start of every draw; it clears no flags and sets anti-aliasing.
     */
    public DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);

    /**
     * Null unless a non-transparent shadow colour was given; its own colour is transparent, so
     * only the shadow layer shows.
     */
    public Paint shadowPaint;

    /**
     * Shared by the fill, the extra gradient layer and the border; each use resets it first.
     */
    public Paint borderPaint;

    /**
     * Working copy of outerRect, which draw insets by half the border width before stroking.
     */
    public RectF contentRect;

    /**
     * Bounds less the shadow margin on the side the shadow falls towards; null until setBounds
     * runs.
     */
    public RectF outerRect;

    /**
     * DST_IN mode for the shine mask, so the glow layer is kept only where the mask is opaque.
     */
    public Xfermode xfermode;

    /**
     * Paint for the glow bands and the shine mask.
     */
    public final Paint gradientPaint;

    public int shadowRadius;

    public int shadowDx;

    public int shadowDy;

    /**
     * Rect whose rounded outline casts the shadow, shifted against shadowDx and shadowDy.
     */
    public RectF innerRect;

    public CommonDrawable(CommonDrawableBuilder builder) {
        this.builder = builder;
        // Captured once, so replacing the builder's array later has no effect on the border.
        borderColors = CommonDrawableBuilder.getBorderColors(builder);
        shadowRadius = CommonDrawableBuilder.getShadowRadius(builder);
        shadowDx = CommonDrawableBuilder.getShadowDx(builder);
        shadowDy = CommonDrawableBuilder.getShadowDy(builder);
        // A transparent shadow colour, which is the builder default of 0, skips the shadow paint
        // entirely.
        if (CommonDrawableBuilder.getShadowColor(builder) != Color.TRANSPARENT) {
            shadowPaint = new Paint();
            shadowPaint.setColor(Color.TRANSPARENT);
            shadowPaint.setAntiAlias(true);
            shadowPaint.setShadowLayer(
                    CommonDrawableBuilder.getShadowRadius(builder),
                    CommonDrawableBuilder.getShadowDx(builder),
                    CommonDrawableBuilder.getShadowDy(builder),
                    CommonDrawableBuilder.getShadowColor(builder));
        }

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        cornerRadii = new float[8];

        // In circle mode the radii are left for draw to fill in from the height.
        if (!CommonDrawableBuilder.isCircle(builder)) {
            // A non-zero single radius overrides any per-corner array; e.g. cornerRadius 8 sets
            // all eight entries to 8.
            if (CommonDrawableBuilder.getCornerRadius(builder) != 0) {
                cornerRadii[0] = CommonDrawableBuilder.getCornerRadius(builder);
                cornerRadii[1] = CommonDrawableBuilder.getCornerRadius(builder);
                cornerRadii[2] = CommonDrawableBuilder.getCornerRadius(builder);
                cornerRadii[3] = CommonDrawableBuilder.getCornerRadius(builder);
                cornerRadii[4] = CommonDrawableBuilder.getCornerRadius(builder);
                cornerRadii[5] = CommonDrawableBuilder.getCornerRadius(builder);
                cornerRadii[6] = CommonDrawableBuilder.getCornerRadius(builder);
                cornerRadii[7] = CommonDrawableBuilder.getCornerRadius(builder);
            } else {
                // Per-corner radii apply only with exactly four entries, read clockwise from
                // top-left, each copied to an x and a y slot; e.g. {4, 4, 0, 0} rounds only the
                // top corners. Any other length leaves square corners.
                if (CommonDrawableBuilder.getCornerRadii(builder) != null && CommonDrawableBuilder.getCornerRadii(builder).length == 4) {
                    cornerRadii[0] = CommonDrawableBuilder.getCornerRadii(builder)[0];
                    cornerRadii[1] = CommonDrawableBuilder.getCornerRadii(builder)[0];
                    cornerRadii[2] = CommonDrawableBuilder.getCornerRadii(builder)[1];
                    cornerRadii[3] = CommonDrawableBuilder.getCornerRadii(builder)[1];
                    cornerRadii[4] = CommonDrawableBuilder.getCornerRadii(builder)[2];
                    cornerRadii[5] = CommonDrawableBuilder.getCornerRadii(builder)[2];
                    cornerRadii[6] = CommonDrawableBuilder.getCornerRadii(builder)[3];
                    cornerRadii[7] = CommonDrawableBuilder.getCornerRadii(builder)[3];
                }
            }
        }
        path = new Path();
        contentRect = new RectF();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        gradientPaint = new Paint();
    }

    /**
     * Resets the paint and path so nothing from an earlier layer carries over; the rounded rect is
     * filled because reset leaves the paint in fill style.
     */
    public final void drawGradientPath(Canvas canvas, Paint paint, RectF rectF, Path path, int[] color, float[] positions, GradientAngle angle) {
        paint.reset();
        path.reset();
        applyGradient(paint, rectF, color, positions, angle);
        path.addRoundRect(rectF, cornerRadii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    /**
     * One colour sets a plain colour; two or more build a LinearGradient across rectF in the
     * chosen direction, where null positions space the colours evenly and non-null positions must
     * match the colour count. A null array leaves the paint as it is.
     */
    public final void applyGradient(Paint paint, RectF rectF, int[] color, float[] positions, GradientAngle angle) {
        if (color != null) {
            if (color.length == 1) {
                paint.setColor(color[0]);
            } else {
                // A0 runs left to right, A45 top-left to bottom-right, A90 top to bottom, and A135
                // top-right to bottom-left.
                if (angle == GradientAngle.A0) {
                    paint.setShader(new LinearGradient(rectF.left, 0, rectF.right, 0, color, positions, Shader.TileMode.CLAMP));
                } else if (angle == GradientAngle.A45) {
                    paint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.bottom, color, positions, Shader.TileMode.CLAMP));
                } else if (angle == GradientAngle.A90) {
                    paint.setShader(new LinearGradient(0, rectF.top, 0, rectF.bottom, color, positions, Shader.TileMode.CLAMP));
                } else if (angle == GradientAngle.A135) {
                    paint.setShader(new LinearGradient(rectF.right, rectF.top, rectF.left, rectF.bottom, color, positions, Shader.TileMode.CLAMP));
                }
            }
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        // contentRect starts equal to outerRect on every draw, which undoes the border inset
        // applied at the end of the previous draw.
        contentRect.left = outerRect.left;
        contentRect.right = outerRect.right;
        contentRect.top = outerRect.top;
        contentRect.bottom = outerRect.bottom;

        path.reset();

        // Circle mode gives every corner half the current height, so a wide rect becomes a pill;
        // e.g. a 40px tall rect gets radius 20.
        if (CommonDrawableBuilder.isCircle(builder)) {
            float radius = contentRect.height() / 2;
            cornerRadii[0] = radius;
            cornerRadii[1] = radius;
            cornerRadii[2] = radius;
            cornerRadii[3] = radius;
            cornerRadii[4] = radius;
            cornerRadii[5] = radius;
            cornerRadii[6] = radius;
            cornerRadii[7] = radius;
        } else if (CommonDrawableBuilder.getCornerSides(builder) != null) { // 只绘制四个角中的一个或多个角
            // Selected corners get half the height and the others keep their constructor values;
            // the flags are read as top-left, top-right, bottom-right, bottom-left.
            float radius = contentRect.height() / 2;
            if (CommonDrawableBuilder.getCornerSides(builder)[0]) {
                cornerRadii[0] = radius;
                cornerRadii[1] = radius;
            }
            if (CommonDrawableBuilder.getCornerSides(builder)[1]) {
                cornerRadii[2] = radius;
                cornerRadii[3] = radius;
            }
            if (CommonDrawableBuilder.getCornerSides(builder)[2]) {
                cornerRadii[4] = radius;
                cornerRadii[5] = radius;
            }
            if (CommonDrawableBuilder.getCornerSides(builder)[3]) {
                cornerRadii[6] = radius;
                cornerRadii[7] = radius;
            }
        }

        // Drawn first so that every later layer paints over it.
        if (shadowPaint != null && innerRect != null) {
            path.reset();
            path.addRoundRect(innerRect, cornerRadii, Path.Direction.CW);
            canvas.drawPath(path, shadowPaint);
        }

        // A non-transparent solid colour wins over fillColors; fillPositions and fillAngle are
        // still passed, but with one colour applyGradient ignores them.
        if (CommonDrawableBuilder.getSolidColor(builder) != Color.TRANSPARENT) {
            drawGradientPath(canvas, borderPaint, contentRect, path, new int[]{CommonDrawableBuilder.getSolidColor(builder)}, CommonDrawableBuilder.getFillPositions(builder), CommonDrawableBuilder.getFillAngle(builder));
        } else if (CommonDrawableBuilder.getFillColors(builder) != null) {
            drawGradientPath(canvas, borderPaint, contentRect, path, CommonDrawableBuilder.getFillColors(builder), CommonDrawableBuilder.getFillPositions(builder), CommonDrawableBuilder.getFillAngle(builder));
        }
        // strokeColors are painted as another filled rounded rect over the fill, not as an
        // outline.
        if (CommonDrawableBuilder.getStrokeColors(builder) != null) {
            drawGradientPath(canvas, borderPaint, contentRect, path, CommonDrawableBuilder.getStrokeColors(builder), CommonDrawableBuilder.getStrokePositions(builder), CommonDrawableBuilder.getStrokeAngle(builder));
        }

        // Everything in this block goes to an offscreen layer, so the DST_IN shine mask affects
        // only the glow bands and not the fill beneath.
        if (CommonDrawableBuilder.getGlowColor(builder) != Color.TRANSPARENT) {
            // Each glow band starts borderWidth inside its edge.
            float glowPosition = CommonDrawableBuilder.getBorderWidth(builder);
            int layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            // TOP
            LinearGradient topShader = new LinearGradient(0, outerRect.top + glowPosition, 0, outerRect.top + glowPosition + CommonDrawableBuilder.getGlowWidth(builder),
                    new int[]{CommonDrawableBuilder.getGlowColor(builder), Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(topShader);
            path.reset();
            path.addRoundRect(outerRect, cornerRadii, Path.Direction.CW);
            // Clipping to the rounded outerRect trims the band corners to the shape; the later
            // clips use the same path.
            canvas.clipPath(path);
            canvas.drawRect(0, outerRect.top + glowPosition, outerRect.right, outerRect.top + glowPosition + CommonDrawableBuilder.getGlowWidth(builder), gradientPaint);
            // LEFT
            LinearGradient leftShader = new LinearGradient(outerRect.left + glowPosition, 0, outerRect.left + glowPosition + CommonDrawableBuilder.getGlowWidth(builder), 0,
                    new int[]{CommonDrawableBuilder.getGlowColor(builder), Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            // Left and right bands fade horizontally and top and bottom vertically; bottom and
            // right list the colours reversed, so each band is strongest at its own edge.
            gradientPaint.setShader(leftShader);
            canvas.clipPath(path);
            canvas.drawRect(outerRect.left + glowPosition, 0, outerRect.left + glowPosition + CommonDrawableBuilder.getGlowWidth(builder), outerRect.bottom, gradientPaint);
            // BOTTOM
            LinearGradient bottomShader = new LinearGradient(0, outerRect.bottom - glowPosition - CommonDrawableBuilder.getGlowWidth(builder), 0, outerRect.bottom - glowPosition,
                    new int[]{Color.TRANSPARENT, CommonDrawableBuilder.getGlowColor(builder)}, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(bottomShader);
            canvas.clipPath(path);
            canvas.drawRect(0, outerRect.bottom - glowPosition - CommonDrawableBuilder.getGlowWidth(builder), outerRect.right, outerRect.bottom - glowPosition, gradientPaint);
            // RIGHT
            LinearGradient rightShader = new LinearGradient(outerRect.right - glowPosition - CommonDrawableBuilder.getGlowWidth(builder), 0, outerRect.right - glowPosition, 0,
                    new int[]{Color.TRANSPARENT, CommonDrawableBuilder.getGlowColor(builder)}, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(rightShader);
            canvas.clipPath(path);
            canvas.drawRect(outerRect.right - glowPosition - CommonDrawableBuilder.getGlowWidth(builder), 0, outerRect.right - glowPosition, outerRect.bottom, gradientPaint);
            // The shine runs only when fillPositions has at least two entries and its last is 0;
            // the entry before that sets what fraction of the width, measured from the right, is
            // masked.
            float shinePosition = 0;
            if (CommonDrawableBuilder.getFillPositions(builder) != null && CommonDrawableBuilder.getFillPositions(builder).length > 1 && CommonDrawableBuilder.getFillPositions(builder)[CommonDrawableBuilder.getFillPositions(builder).length - 1] == 0) {
                shinePosition = CommonDrawableBuilder.getFillPositions(builder)[CommonDrawableBuilder.getFillPositions(builder).length - 2];
            }
            if (shinePosition != 0) {
                gradientPaint.setXfermode(xfermode);
                // The mask is opaque up to 30% of the width from the right edge and fades to
                // transparent at the edge, so under DST_IN the layer fades out towards the right.
                gradientPaint.setShader(new LinearGradient(outerRect.right - outerRect.width() * 0.3f, 0, outerRect.right, 0, 0xffffffff, 0x00000000, Shader.TileMode.CLAMP));
                // Example: width 200 and shinePosition 0.4 mask from 80px left of the right edge;
                // the first 20px of that keep the layer and the last 60px fade it out. Parts of
                // the layer outside this rect are untouched.
                canvas.drawRect(outerRect.right - outerRect.width() * shinePosition, 0, outerRect.right, outerRect.bottom, gradientPaint);
                // Cleared so that later glow drawing is not masked.
                gradientPaint.setXfermode(null);
            }
            // Composites the layer onto the canvas and drops the clip set above.
            canvas.restoreToCount(layerId);
        }

        // A zero border width ends the draw after the fill, stroke and glow layers.
        if (CommonDrawableBuilder.getBorderWidth(builder) == 0) {
            return;
        }

        // The stroke is centred on the path, so insetting by half the width keeps it inside
        // outerRect: a width of 4 insets by 2, and the stroke covers the outer 4 pixels.
        contentRect.left += CommonDrawableBuilder.getBorderWidth(builder) / 2;
        contentRect.right -= CommonDrawableBuilder.getBorderWidth(builder) / 2;
        contentRect.top += CommonDrawableBuilder.getBorderWidth(builder) / 2;
        contentRect.bottom -= CommonDrawableBuilder.getBorderWidth(builder) / 2;

        path.reset();

        borderPaint.reset();

        path.addRoundRect(contentRect, cornerRadii, Path.Direction.CW);

        borderPaint.setShader(null);

        // Null border colours leave borderPaint as reset.
        applyGradient(borderPaint, contentRect, borderColors, CommonDrawableBuilder.getBorderPositions(builder), CommonDrawableBuilder.getBorderAngle(builder));

        borderPaint.setStyle(Paint.Style.STROKE);

        borderPaint.setStrokeWidth(CommonDrawableBuilder.getBorderWidth(builder));

        canvas.drawPath(path, borderPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Rebuilds outerRect and innerRect on every bounds change; draw depends on both.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        RectF rectF = new RectF(left, top, right, bottom);
        outerRect = rectF;
        // A shadow to the right trims the right side by radius plus offset: bounds 0 to 100 with
        // radius 4 and dx 2 give right 94, while dx -2 instead gives left 6.
        if (shadowDx > 0) {
            outerRect.right -= shadowRadius + shadowDx;
        } else if (shadowDx < 0) {
            outerRect.left += shadowRadius - shadowDx;
        }
        if (shadowDy > 0) {
            outerRect.bottom -= shadowRadius + shadowDy;
        } else if (shadowDy < 0) {
            outerRect.top += shadowRadius - shadowDy;
        }
        // The bounds inset by the radius and moved against the offset: with the same numbers, left
        // is 0 + 4 - 2 = 2 and right is 100 - 4 - 2 = 94.
        innerRect = new RectF(left + shadowRadius - shadowDx,
                top + shadowRadius - shadowDy,
                right - shadowRadius - shadowDx,
                bottom - shadowRadius - shadowDy);
    }

    /**
     * Mutable configuration holder; only some fields have chained setters, and the rest are public
     * and assigned directly. The static getters read the fields.
     */
    public static class CommonDrawableBuilder {

        // 是否圆形
        public boolean circle;

        //  圆角半径
        public int cornerRadius;

        // 四个圆角半径
        public float[] cornerRadii;

        // 哪个或哪些角绘制
        public boolean[] cornerSides;

        // 单色填充
        public int solidColor;

        // 渐变填充色
        public int[] fillColors;

        // 渐变填充色的定位
        public float[] fillPositions;

        // 渐变填充色的方向
        public GradientAngle fillAngle = GradientAngle.A0;

        // 描边
        public int[] strokeColors;

        // 描边的定位
        public float[] strokePositions;

        // 描边的方向
        public GradientAngle strokeAngle = GradientAngle.A0;

        // 光泽
        public int glowColor;

        // 光泽的宽度
        public float glowWidth;

        // 边框
        public int[] borderColors;

        // 边框宽度
        public float borderWidth;

        // 边框定位
        public float[] borderPositions;

        // 边框方向
        public GradientAngle borderAngle = GradientAngle.A0;

        // 阴影半径(模糊)
        public int shadowRadius;

        // 阴影颜色
        public int shadowColor;

        // 阴影偏移
        public int shadowDx = 0;

        // 阴影偏移
        public int shadowDy = 0;

        public CommonDrawableBuilder borderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public CommonDrawableBuilder fillColors(int[] fillColors) {
            this.fillColors = fillColors;
            return this;
        }

        public CommonDrawableBuilder fillAngle(GradientAngle fillAngle) {
            this.fillAngle = fillAngle;
            return this;
        }

        public CommonDrawableBuilder cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public CommonDrawableBuilder borderColors(int[] borderColors) {
            this.borderColors = borderColors;
            return this;
        }

        /**
         * Each call creates a new drawable that holds a reference to this builder, not a copy.
         */
        public CommonDrawable build(){
            return new CommonDrawable(this);
        }


        public static boolean isCircle(CommonDrawableBuilder builder) {
            return builder.circle;
        }

        public static int getCornerRadius(CommonDrawableBuilder builder) {
            return builder.cornerRadius;
        }

        public static float[] getCornerRadii(CommonDrawableBuilder builder) {
            return builder.cornerRadii;
        }

        public static boolean[] getCornerSides(CommonDrawableBuilder builder) {
            return builder.cornerSides;
        }

        public static int getSolidColor(CommonDrawableBuilder builder) {
            return builder.solidColor;
        }

        public static int[] getFillColors(CommonDrawableBuilder builder) {
            return builder.fillColors;
        }

        public static float[] getFillPositions(CommonDrawableBuilder builder) {
            return builder.fillPositions;
        }

        public static GradientAngle getFillAngle(CommonDrawableBuilder builder) {
            return builder.fillAngle;
        }

        public static int[] getStrokeColors(CommonDrawableBuilder builder) {
            return builder.strokeColors;
        }

        public static float[] getStrokePositions(CommonDrawableBuilder builder) {
            return builder.strokePositions;
        }

        public static GradientAngle getStrokeAngle(CommonDrawableBuilder builder) {
            return builder.strokeAngle;
        }

        public static int getGlowColor(CommonDrawableBuilder builder) {
            return builder.glowColor;
        }

        public static float getBorderWidth(CommonDrawableBuilder builder) {
            return builder.borderWidth;
        }

        public static float getGlowWidth(CommonDrawableBuilder builder) {
            return builder.glowWidth;
        }

        public static float[] getBorderPositions(CommonDrawableBuilder builder) {
            return builder.borderPositions;
        }

        public static int[] getBorderColors(CommonDrawableBuilder builder) {
            return builder.borderColors;
        }

        public static int getShadowDx(CommonDrawableBuilder builder) {
            return builder.shadowDx;
        }

        public static GradientAngle getBorderAngle(CommonDrawableBuilder builder) {
            return builder.borderAngle;
        }

        public static int getShadowDy(CommonDrawableBuilder builder) {
            return builder.shadowDy;
        }

        public static int getShadowColor(CommonDrawableBuilder builder) {
            return builder.shadowColor;
        }

        public static int getShadowRadius(CommonDrawableBuilder builder) {
            return builder.shadowRadius;
        }
    }
}
