/*
 * Maps ResourceEntry objects by a key built from two 16-bit ids, to track when each entry's
 * revision last changed. refresh rebuilds the map from a list at most once per 60 000 Clock.now
 * units and carries the old lastRefresh over for entries whose revision is unchanged. touchEntry
 * updates one entry the same way and returns its unchanged age divided by 1000. Kinds 1, 3 and 4
 * use idHigh/idLow, and kind 2 uses altIdHigh/altIdLow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class ResourceCache {
    public HashMap<Long, ResourceEntry> mMap = new HashMap<Long, ResourceEntry>();
    public long mLastRefresh = 0;

    /**
     * Keeps only the low 16 bits of each id: n goes into bits 32 to 47 and m into bits 0 to 15. So
     * makeKey(1, 2) is 4294967298, and makeKey(0x10001, 2) gives the same key.
     */
    public static long makeKey(int n, int m) {
        return (((long) (n & 0xffff)) << 32) | (((long)m) & 0xffff);
    }

    public void reset() {
        mMap.clear();
        mLastRefresh = 0;
    }

    public void refresh(ArrayList<? extends ResourceEntry> l) {
        if (l == null) return;
        // This is mMap itself, edited in place, not a copy.
        HashMap<Long, ResourceEntry> newMap = mMap;

        long time = Clock.now();
        // An mLastRefresh of 0, after construction or reset, never throttles.
        if (mLastRefresh > 0 && time - mLastRefresh < 60 * 1000) {
            // refresh after 1-min
            return;
        }

        // k starts at 0, so an unknown kind on the first cacheable entry uses key 0.
        long k = 0;
        for (ResourceEntry e :l) {
            if (!e.cacheable) continue;
            switch (e.kind) {
                case 1: k = ResourceCache.makeKey(e.idHigh, e.idLow); break;
                case 3: k = ResourceCache.makeKey(e.idHigh, e.idLow); break;
                case 4: k = ResourceCache.makeKey(e.idHigh, e.idLow); break;
                case 2: k = ResourceCache.makeKey(e.altIdHigh, e.altIdLow); break;
                default: break; // other kinds keep the previous key
            }
            // The first pass only copies timestamps onto the incoming entries. An entry with no
            // old match keeps its own lastRefresh.
            ResourceEntry e0 = newMap.get(k);
            if (e0 != null) {
                if (e0.revision == e.revision) {
                    e.lastRefresh = e0.lastRefresh;
                } else {
                    e.lastRefresh = time; // now
                }
            }
        }

        // The clear waits until the first pass is done, because that pass needs the old entries
        // for lookups.
        newMap.clear();

        for (ResourceEntry e :l) {
            if (!e.cacheable) continue;
            switch (e.kind) {
                case 1: k = ResourceCache.makeKey(e.idHigh, e.idLow); break;
                case 3: k = ResourceCache.makeKey(e.idHigh, e.idLow); break;
                case 4: k = ResourceCache.makeKey(e.idHigh, e.idLow); break;
                case 2: k = ResourceCache.makeKey(e.altIdHigh, e.altIdLow); break;
                default: break; // other kinds keep the previous key
            }
            // A later entry with the same key replaces an earlier one.
            newMap.put(k, e);
        }

        mLastRefresh = time;
    }

    public long touchEntry(ResourceEntry e) {
        // Null or non-cacheable entries return 0 and leave the map unchanged.
        if (e == null || !e.cacheable) return 0;

        HashMap<Long, ResourceEntry> newMap = mMap;

        long k;
        switch (e.kind) {
            case 1: k = ResourceCache.makeKey(e.idHigh, e.idLow); break;
            case 3: k = ResourceCache.makeKey(e.idHigh, e.idLow); break;
            case 4: k = ResourceCache.makeKey(e.idHigh, e.idLow); break;
            case 2: k = ResourceCache.makeKey(e.altIdHigh, e.altIdLow); break;
            default: k = 0; break;
        }

        long diff = 0;

        ResourceEntry e0 = newMap.get(k);
        // A new key, or a changed revision, stamps the current time and returns 0.
        if (e0 == null) {
            e.lastRefresh = Clock.now();
            newMap.put(k, e);
        } else if (e0.revision != e.revision) {
            e.lastRefresh = Clock.now();
            newMap.put(k, e);
        } else {
            e.lastRefresh = e0.lastRefresh; // set old last-refresh time
            newMap.put(k, e);
            // The old stamp is kept, so an old stamp of 10 000 with a current time of 75 000
            // returns 65.
            diff = (Clock.now() - e0.lastRefresh) / 1000;
        }

        return diff;
    }
}
