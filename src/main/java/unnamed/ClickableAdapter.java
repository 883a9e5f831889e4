package unnamed;

import android.view.View;

/**
 * Base of the adapters that fill a plain view group (such as LabelFlowViewGroup) rather than a
 * list: it makes one view per position and tells its observer when the data changed. Item clicks
 * are reported through the listener set with setOnItemClickListener.
 */
public abstract class ClickableAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** Told by notifyDataSetChanged; the view group rebuilds its children. */
    public abstract static class DataObserver {
        public abstract void onChanged();
    }

    private OnItemClickListener onItemClickListener;
    private DataObserver dataObserver;

    public abstract int getCount();

    /** The view of position, whose tap is reported to the item click listener. */
    public View getView(int position) {
        View view = createView(position);
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
        return view;
    }

    /** The item view that getView hands out; adapters that report taps themselves override getView. */
    protected View createView(int position) {
        throw new UnsupportedOperationException("createView");
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setDataObserver(DataObserver observer) {
        dataObserver = observer;
    }

    public void notifyDataSetChanged() {
        if (dataObserver != null) {
            dataObserver.onChanged();
        }
    }
}
