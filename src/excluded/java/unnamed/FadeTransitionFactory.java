/*
 * Chooses the transition for drawables loaded through Glide. Loads served from the memory cache
 * get no animation. Every other source gets one shared cross-fade, created on first use from the
 * configured duration and cross-fade flag. The nested builder defaults the duration to 300 and
 * leaves cross-fade off (false) unless it is set.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

public class FadeTransitionFactory implements ResourceTransitionFactory<Drawable> {
    public CrossFadeTransition crossFadeTransition;
    public final boolean crossFadeEnabled;
    public final int duration;

    public static class Builder {
        public boolean crossFadeEnabled;
        public final int duration;

        public Builder() {
            this(300);
        }

        public FadeTransitionFactory build() {
            return new FadeTransitionFactory(duration, crossFadeEnabled);
        }

        public Builder setCrossFadeEnabled(boolean z) {
            this.crossFadeEnabled = z;
            return this;
        }

        public Builder(int i) {
            this.duration = i;
        }
    }

    public FadeTransitionFactory(int i, boolean z) {
        this.duration = i;
        this.crossFadeEnabled = z;
    }

    public final ResourceTransition<Drawable> getTransition() {
        // The cross-fade is created once and then reused, so changing the fields afterwards does
        // not affect a transition that already exists.
        if (this.crossFadeTransition == null) {
            this.crossFadeTransition = new CrossFadeTransition(this.duration, this.crossFadeEnabled);
        }
        return this.crossFadeTransition;
    }

    @Override
    public ResourceTransition<Drawable> transition(DataSource dataSource, boolean z) {
        return (dataSource == DataSource.MEMORY_CACHE) ? NoTransition.get() : getTransition();
    }
}
