/*
 * Declares the operations a renderer performs on a ChipView: initChip sets it up with a background
 * color, radius, elevation and maxWidth, then the remaining methods get or set tint, radius and
 * elevation, query insets, sync padding and release resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

public interface ChipRenderer {

    void initChip(ChipView chip, Context context, ColorStateList backgroundColor,
                  float radius, float elevation, float maxWidth);

    void releaseResources();

    void setBackgroundTint(ChipView chip, ColorStateList backgroundTint);

    ColorStateList getBackgroundColor(ChipView chip);

    void syncPadding(ChipView chip);

    float getInsetRight(ChipView chip);

    float getInsetLeft(ChipView chip);

    void setFake(ChipView chip, float width);

    void setRadius(ChipView chip, float radius);

    float getRadius(ChipView chip);

    float getElevation(ChipView chip);

    void resetShadow(ChipView chip);

    void setElevation(ChipView chip, float radius);

    float getMaxElevation(ChipView chip);

    void onDetach(ChipView chip);

}
