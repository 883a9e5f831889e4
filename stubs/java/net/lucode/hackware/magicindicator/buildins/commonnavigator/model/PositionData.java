// Stand-in for MagicIndicator's PositionData (net.lucode.hackware.magicindicator, not on Maven
// Central): the bounds of one tab title inside the navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int height() {
        return mBottom - mTop;
    }
}
