/*
 * Gives text a slightly heavier look by switching the paint on every draw according to
 * EmojiUtils.hasNonEmojiCharacter. When it returns true, the original paint style is used with
 * fake bold on; otherwise the text is filled and stroked 0.7px wide with the original fake-bold
 * flag.
 */
package com.dorririo.matuan.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import unnamed.EmojiUtils;

public class MediumBoldTextView extends AppCompatTextView {

    public Paint.Style originalStyle;
    public boolean originalFakeBold;

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveOriginalPaint();
    }

    public MediumBoldTextView(Context context) {
        super(context);
        saveOriginalPaint();
    }

    /**
     * The constructors call this before any draw, so the original style and fake-bold flag are
     * recorded before onDraw changes them; the stroke width matters only in FILL_AND_STROKE style.
     */
    public final void saveOriginalPaint() {
        originalStyle = getPaint().getStyle();
        originalFakeBold = getPaint().isFakeBoldText();
        getPaint().setStrokeWidth(0.7f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // Set on every draw because the paint keeps whatever state the previous draw left.
        if (EmojiUtils.hasNonEmojiCharacter(getText())) {
            paint.setStyle(originalStyle);
            paint.setFakeBoldText(true);
        } else {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setFakeBoldText(originalFakeBold);
        }
        super.onDraw(canvas);
    }
}
