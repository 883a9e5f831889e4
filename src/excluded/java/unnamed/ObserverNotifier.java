/*
 * Calls onChanged or onChangedAt on every registered ChangeObserver under the observer list's
 * lock. The walk goes from the last index down, so an observer removed during its own callback
 * does not skip others.
 */
package unnamed;

import android.database.Observable;

public class ObserverNotifier extends Observable<ChangeObserver> {
    public void dispatchChanged() {
        synchronized(mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }

    public void dispatchChangedAt(int index) {
        synchronized(mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChangedAt(index);
            }
        }
    }
}
