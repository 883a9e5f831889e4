/*
 * Defines a callback that returns the items for a Url and is told when items for it have loaded;
 * EMPTY returns an empty list and ignores loads.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public interface Listener {

    Listener EMPTY = new Listener() {

        @Override
        public List<Item> getItems(final Url url) {
            return Collections.emptyList();
        }

        @Override
        public void onItemsLoaded(final Url url, final List<Item> items) {

        }
    };

    List<Item> getItems(final Url url);

    void onItemsLoaded(final Url url, final List<Item> items);
}
