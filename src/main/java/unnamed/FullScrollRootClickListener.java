package unnamed;

import android.view.View;

/** Consumes taps on the feed's root, so they do not reach the screen underneath. */
public final class FullScrollRootClickListener implements View.OnClickListener {
    public static final FullScrollRootClickListener INSTANCE = new FullScrollRootClickListener();

    private FullScrollRootClickListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
