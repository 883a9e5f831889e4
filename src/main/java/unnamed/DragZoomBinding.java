/*
 * Binds a FrameLayout root to its DragZoomLayout and ViewPager2 children, found by id. bind fails
 * with a NullPointerException that names the first id it could not find.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.jude.swipbackhelper.DragZoomLayout;
import com.dorririo.matuan.R;

public final class DragZoomBinding {
    public final DragZoomLayout dragView;
    public final FrameLayout root;
    public final ViewPager2 viewPager;

    public DragZoomBinding(FrameLayout root, DragZoomLayout dragView, ViewPager2 viewPager) {
        this.root = root;
        this.dragView = dragView;
        this.viewPager = viewPager;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static DragZoomBinding bind(View view) {
        // id is set to the id being looked up before each lookup, so the error names the one that
        // returned null.
        int id = R.id.dragView;
        DragZoomLayout dragView = view.findViewById(R.id.dragView);
        if (dragView != null) {
            id = R.id.viewPager;
            ViewPager2 viewPager = view.findViewById(R.id.viewPager);
            if (viewPager != null) {
                // The passed view must itself be a FrameLayout, or this cast throws
                // ClassCastException.
                return new DragZoomBinding((FrameLayout) view, dragView, viewPager);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
