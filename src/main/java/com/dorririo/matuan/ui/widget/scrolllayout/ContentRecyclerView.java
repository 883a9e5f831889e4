/*
 * RecyclerView that sends its scroll events to a public list of listeners through one
 * ScrollDispatcher, which each constructor adds. When attached to a window, it hands itself to the
 * nearest ScrollLayout ancestor.
 */
package com.dorririo.matuan.ui.widget.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the nearest enclosing ScrollLayout once attached to a window.
 */
public class ContentRecyclerView extends RecyclerView {

    public class ScrollDispatcher extends OnScrollListener {

        /**
         * Callers add and remove listeners here directly, and the list order is the order of
         * delivery.
         */
        public final List<OnScrollListener> listeners = new ArrayList<>();

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Iterating over a copy lets a listener add or remove listeners during the callback
            // without a ConcurrentModificationException; such changes apply from the next event.
            List<OnScrollListener> listeners = new ArrayList<>(this.listeners);
            for (OnScrollListener listener : listeners) {
                listener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            List<OnScrollListener> listeners = new ArrayList<>(this.listeners);
            for (OnScrollListener listener : listeners) {
                listener.onScrolled(recyclerView, dx, dy);
            }
        }
    }

    public final ContentRecyclerView.ScrollDispatcher scrollListener = new ScrollDispatcher();

    public ContentRecyclerView(Context context) {
        super(context);
        super.addOnScrollListener(scrollListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent parent = getParent();
        // Walks up the parent chain and stops at the first ScrollLayout found, so with nested ones
        // only the innermost is told; if there is none, nothing is registered.
        while (parent != null) {
            if (parent instanceof ScrollLayout) {
                ((ScrollLayout) parent).setAssociatedRecyclerView(this);
                break;
            }

            parent = parent.getParent();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public ContentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnScrollListener(scrollListener);
    }
}
