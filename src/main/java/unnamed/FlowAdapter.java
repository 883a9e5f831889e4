package unnamed;

import com.zhihu.android.sugaradapter.FlowHolder;

import java.util.ArrayList;
import java.util.List;

/** The adapter the screens build: FlowAdapter.Builder.with().add(Holder.class)....build(). */
public final class FlowAdapter extends BaseFlowAdapter {

    private FlowAdapter(List<Class<? extends FlowHolder<?>>> holders) {
        super(holders);
    }

    public static final class Builder {

        private final List<Class<? extends FlowHolder<?>>> holders = new ArrayList<>();

        private Builder() {
        }

        public static Builder with() {
            return new Builder();
        }

        /** Adds a holder class: one view type, shown for items of the holder's data type. */
        public <H extends FlowHolder<?>> Builder add(Class<H> holderClass) {
            if (!holders.contains(holderClass)) {
                holders.add(holderClass);
            }
            return this;
        }

        public FlowAdapter build() {
            return new FlowAdapter(holders);
        }
    }
}
