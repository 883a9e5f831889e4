/*
 * Provides the listener bookkeeping shared by upstream sources. Subclasses report each transfer's
 * lifecycle through the final helper methods, which pass every event to each registered observer
 * together with this source and its network flag. A transfer is expected to go through
 * transferInitializing, then transferStarted, then any number of bytesTransferred calls, then
 * transferEnded. The request spec stored by transferStarted is what the later two methods report,
 * and transferEnded clears it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseDataSource implements UpstreamSource {
    public final ArrayList<TransferObserver> listeners;
    public final boolean isNetwork;

    public int listenerCount;
    public DataRequestSpec dataSpec;

    public BaseDataSource(boolean isNetwork) {
        this.isNetwork = isNetwork;
        listeners = new ArrayList(1);
    }

    @Override
    public final void addTransferListener(TransferObserver listener) {
        Assertions.checkNotNull(listener);
        // Duplicates are ignored, so an observer added twice is still notified only once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listenerCount++;
        }
    }

    public final void bytesTransferred(int bytesTransferred) {
        DataRequestSpec dataSource = dataSpec;
        BufferUtil.castNonNull(dataSource);
        DataRequestSpec dataSpec = (DataRequestSpec) dataSource;
        for (int i = 0; i < listenerCount; i++) {
            listeners.get(i).onBytesTransferred(this, dataSpec, isNetwork, bytesTransferred);
        }
    }

    public final void transferEnded() {
        DataRequestSpec dataSource = dataSpec;
        BufferUtil.castNonNull(dataSource);
        DataRequestSpec dataSpec = (DataRequestSpec) dataSource;
        for (int i = 0; i < listenerCount; i++) {
            listeners.get(i).onTransferEnd(this, dataSpec, isNetwork);
        }
        // Cleared so that a finished transfer's spec cannot be reported by a later call.
        this.dataSpec = null;
    }

    public final void transferInitializing(DataRequestSpec dataSpec) {
        for (int i = 0; i < listenerCount; i++) {
            listeners.get(i).onTransferInitializing(this, dataSpec, isNetwork);
        }
    }

    public final void transferStarted(DataRequestSpec dataSpec) {
        this.dataSpec = dataSpec;
        for (int i = 0; i < listenerCount; i++) {
            listeners.get(i).onTransferStart(this, dataSpec, isNetwork);
        }
    }

    @Override
    public Map getResponseHeaders() {
        return UpstreamSourceDefaults.getResponseHeaders(this);
    }
}
