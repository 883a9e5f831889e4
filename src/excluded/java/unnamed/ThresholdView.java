/*
 * View whose threshold is 26 density-independent pixels, reached at two thirds of that distance;
 * every drawing hook is left empty.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.TypedValue;

public class ThresholdView extends BaseThresholdView {

    /**
     * Field initialisers run after super(context), so the context used here is already set; 26dp
     * at density 2.0 gives 52 pixels.
     */
    public int thresholdPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26f, context.getResources().getDisplayMetrics());

    public ThresholdView(Context context) {
        super(context);
    }

    @Override
    public boolean isThresholdReached(int order, float progress) {
        // Compares progress against two thirds of the pixel threshold; with 52 pixels the cut-off
        // is about 34.67.
        return progress >= thresholdPx / 3F * 2F;
    }

    @Override
    public void drawBackground(Canvas canvas, PointF offset, PointF lastTouch) {

    }

    @Override
    public int getThreshold() {
        return thresholdPx;
    }

    @Override
    public void drawForeground(Canvas canvas, PointF offset, PointF lastTouch) {

    }

    @Override
    public void drawIcon(Canvas canvas, PointF offset, PointF lastTouch) {

    }

    @Override
    public void drawText(Canvas canvas, PointF offset, PointF lastTouch) {

    }
}
