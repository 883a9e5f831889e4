/*
 * Row that forwards each click first to its direct children through callOnClick, such as
 * TabImageView starting its animation, and then to the listener given to setOnClickListener.
 */
package com.dorririo.matuan.ui.widget.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class TabItemView extends LinearLayout {

    private void dispatchClick(OnClickListener listener, View view) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.callOnClick();
        }

        if (listener != null) {
            listener.onClick(view);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Even a null listener installs this wrapper, so the children still receive the click.
        super.setOnClickListener(view -> dispatchClick(l, view));
    }

    public TabItemView(Context context) {
        super(context);
    }

    public TabItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
