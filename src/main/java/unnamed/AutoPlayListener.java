package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Autoplay state of a feed list: whether its page lets videos play (active), whether the list's
 * item animations are running (animating), and whether it is at rest (scroll idle). The feed cards
 * it is handed to ask {@link #canPlay()} before they start playing. Added to the list as its scroll
 * listener.
 */
public class AutoPlayListener extends RecyclerView.OnScrollListener {

    private final RecyclerView recyclerView;
    private boolean active = true;
    private boolean animating = false;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public AutoPlayListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /** True while the page is active, the list rests and no item animation runs. */
    public boolean canPlay() {
        return active && !animating && scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
    }
}
