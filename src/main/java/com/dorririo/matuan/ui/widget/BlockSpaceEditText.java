/*
 * Edit text whose content passes through SpaceHeightSpan.Companion.buildWithSpaceHeight with
 * blockSpacing on every setText, while removeSpans and getClearText return the text with each
 * SpaceHeightSpan range cut out. A key listener hands key-down delete presses to
 * SpaceHeightSpan.Companion.deleteNewlineBeforeSpan.
 */
package com.dorririo.matuan.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.dorririo.matuan.MamaExtensionsKt;

import unnamed.SpaceHeightSpan;

public class BlockSpaceEditText extends AppCompatEditText {

    public float blockSpacing = MamaExtensionsKt.sixDpInPx();

    public BlockSpaceEditText(Context context) {
        super(context);
        setupKeyListener();
    }

    public BlockSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initialisers run only after super returns, so text set from XML went through
        // setText while blockSpacing was still 0; here it is stripped and set again with the real
        // spacing.
        setText(removeSpans(getText()));
        setupKeyListener();
    }

    /**
     * Copies the text, then deletes the characters under each span. Start and end are looked up at
     * delete time, so earlier deletions leave no stale offsets. Null or empty input yields an
     * empty builder.
     */
    public final CharSequence removeSpans(Editable s) {
        if (s == null || TextUtils.isEmpty(s)) {
            return new SpannableStringBuilder();
        }
        SpannableStringBuilder outputText = new SpannableStringBuilder();
        outputText.append(s);
        SpaceHeightSpan[] blockSpans = outputText.getSpans(0, s.length(), SpaceHeightSpan.class);
        if (blockSpans != null && blockSpans.length > 0) {
            for (SpaceHeightSpan blockSpan : blockSpans) {
                if (blockSpan != null) {
                    outputText.delete(outputText.getSpanStart(blockSpan), outputText.getSpanEnd(blockSpan));
                }
            }
        }
        return outputText;
    }

    public final void setupKeyListener() {
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down delete is passed on; returning true consumes the event, and
                // false lets the default delete run.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return SpaceHeightSpan.Companion.deleteNewlineBeforeSpan(getText());
                }
                return false;
            }
        });
    }

    public CharSequence getClearText() {
        return removeSpans(super.getText());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        CharSequence spacedText = SpaceHeightSpan.Companion.buildWithSpaceHeight(text, blockSpacing);
        super.setText(spacedText, type);
    }
}
