/*
 * Holds an unmodifiable string-keyed map of byte arrays and reads typed values back from it; Long
 * values are stored as 8 big-endian bytes and strings as bytes in TextEncoding.CHARSET.
 * withMutations copies the entries, drops the MapEdit's removed keys, then encodes and puts its
 * updates, and returns the same instance when the contents did not change. Equality and hashing
 * compare array contents rather than array identity.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BundleMap implements ByteMapReader {
    public final Map<String, byte[]> entries;
    /**
     * Lazily computed hash where 0 means not yet computed, so a map whose real hash is 0 is
     * recomputed on every call.
     */
    public int cachedHash;
    public static final BundleMap EMPTY = new BundleMap(Collections.emptyMap());

    public BundleMap() {
        this(Collections.emptyMap());
    }

    public BundleMap(Map<String, byte[]> map) {
        entries = Collections.unmodifiableMap(map);
    }

    @Override
    public final String getString(String key, String defaultValueIfVacant) {
        Object value = entries.get(key);
        return value != null ? new String((byte[]) value, TextEncoding.CHARSET) : defaultValueIfVacant;
    }

    @Override
    public final long getLong2(String key, long defaultValueIfVacant) {
        Object value = entries.get(key);
        // Reads the first 8 bytes as a big-endian long, the same layout toBytes writes for a Long;
        // a stored value shorter than 8 bytes makes getLong throw.
        return value != null ? ByteBuffer.wrap((byte[]) value).getLong() : defaultValueIfVacant;
    }

    public BundleMap withMutations(MapEdit editableMap) {
        Map<String, byte[]> mutations = applyMutations(entries, editableMap);
        return contentEquals(entries, mutations) ? this : new BundleMap(mutations);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            Object myEntries = entries;
            return obj != null && getClass() == obj.getClass() && contentEquals((Map<String, byte[]>) myEntries,
                    ((BundleMap) obj).entries);
        }
    }

    public Set<Map.Entry<String, byte[]>> getEntries() {
        return entries.entrySet();
    }

    @Override
    public int hashCode() {
        int result = cachedHash;

        if (cachedHash == 0) {
            int calculatedHash = 0;

            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                int keyHash = entry.getKey().hashCode();
                // Each entry contributes its key hash XOR its array content hash, and the sum does
                // not depend on iteration order.
                calculatedHash += Arrays.hashCode(entry.getValue()) ^ keyHash;
            }

            this.cachedHash = calculatedHash;
            result = calculatedHash;
        }

        return result;
    }

    public static boolean contentEquals(Map<String, byte[]> firstMap, Map<String, byte[]> secondMap) {
        if (firstMap.size() != secondMap.size()) {
            return false;
        } else {
            Set<Map.Entry<String, byte[]>> entriesSet = firstMap.entrySet();
            Iterator iterator = entriesSet.iterator();

            Map.Entry next;
            // Walks the first map's entries until one whose array differs from the second map's
            // value for the same key; a key missing from the second map gives null there, which
            // Arrays.equals treats as unequal to any non-null array.
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                next = (Map.Entry) iterator.next();
            } while (Arrays.equals((byte[]) next.getValue(), secondMap.get(next.getKey())));

            return false;
        }
    }

    public static Map<String, byte[]> applyMutations(Map<String, byte[]> entries, MapEdit mapEdit) {
        HashMap hashMap = new HashMap(entries);
        // Removals run before updates, so a key that is both removed and updated ends up holding
        // the updated value.
        removeKeys((HashMap) hashMap, mapEdit.getRemovedKeys());
        putAllEncoded((HashMap) hashMap, mapEdit.getUpdates());
        return hashMap;
    }

    public static void putAllEncoded(HashMap<String, byte[]> hashMap, Map<String, Object> map) {
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            hashMap.put(key, toBytes(value));
        }

    }

    /**
     * Only Long, String and byte[] are accepted, and anything else, including null, throws
     * IllegalArgumentException; a byte[] is stored as the same array, not a copy.
     */
    public static byte[] toBytes(Object value) {
        if (value instanceof Long) {
            long longValue = (Long) value;
            // For example 1L becomes seven zero bytes followed by a single 1.
            return ByteBuffer.allocate(8).putLong(longValue).array();
        } else if (value instanceof String) {
            return ((String) value).getBytes(TextEncoding.CHARSET);
        } else if (value instanceof byte[]) {
            return (byte[]) value;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static void removeKeys(HashMap<String, byte[]> hashMap, List<String> keys) {
        int index = 0;

        for (int size = keys.size(); index < size; ++index) {
            hashMap.remove(keys.get(index));
        }

    }
}
