package com.zhihu.android.sugaradapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.BaseFlowAdapter;

/**
 * Base of every list row. The adapter creates one holder per registered holder class from the
 * holder's (View) constructor, sets the item with setData and then calls onBindData.
 * onUpdateData refreshes a bound row in place (BaseFlowAdapter.updateItem); it returns true when
 * it updated the view, false to have the row rebound.
 */
public abstract class FlowHolder<T> extends RecyclerView.ViewHolder {

    private T data;
    private BaseFlowAdapter parentAdapter;

    public FlowHolder(@NonNull View view) {
        super(view);
    }

    public abstract void onBindData(T data);

    public boolean onUpdateData(T data) {
        return false;
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }

    public void onRecycle() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public BaseFlowAdapter getParentAdapter() {
        return parentAdapter;
    }

    public void setParentAdapter(BaseFlowAdapter parentAdapter) {
        this.parentAdapter = parentAdapter;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public Resources getResources() {
        return itemView.getResources();
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public String getString(int stringRes) {
        return getContext().getString(stringRes);
    }

    public int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
