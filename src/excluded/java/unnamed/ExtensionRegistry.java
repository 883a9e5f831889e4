/*
 * Maps a message type descriptor and field number to extension info, and provides a shared empty
 * instance whose maps are all immutable empty maps. Lookups build an ExtensionKey and query
 * extensionsByKey; the deprecated finder just forwards to the lookup.
 */
package unnamed;

import com.google.protobuf.Descriptors;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtensionRegistry extends BaseExtensionRegistry {
    public static final ExtensionRegistry EMPTY_REGISTRY = new ExtensionRegistry(true);

    public static ExtensionRegistry getEmptyRegistry() {
        return (ExtensionRegistry) EMPTY_REGISTRY;
    }

    public Map<String, ExtensionInfo> extensionsByName;
    public Map<String, ExtensionInfo> liteExtensionsByName;
    public Map<ExtensionKey, ExtensionInfo> liteExtensionsByKey;
    /**
     * Final and read by lookupExtensionByNumber, so every constructor must assign it.
     */
    public final Map<ExtensionKey, ExtensionInfo> extensionsByKey;

    public ExtensionRegistry() {
        // Only the map keyed by type and number is assigned; the other maps stay unset.
        new HashMap<>();
        new HashMap<>();
        this.extensionsByKey = new HashMap<>();
        new HashMap<>();
    }

    /** Creates the empty registry. */
    public ExtensionRegistry(boolean empty) {
        // The empty registry passes the base class's EMPTY marker and uses immutable empty maps,
        // so any put into them throws UnsupportedOperationException.
        super(BaseExtensionRegistry.EMPTY);
        this.extensionsByName = Collections.emptyMap();
        this.liteExtensionsByName = Collections.emptyMap();
        this.extensionsByKey = Collections.emptyMap();
        this.liteExtensionsByKey = Collections.emptyMap();
    }

    /**
     * Finds an extension by its containing type and field number, or returns {@code null} if none
     * is registered.
     */
    @Deprecated
    public ExtensionInfo findExtensionByNumber(Descriptors.b containingType, int fieldNumber) {
        return lookupExtensionByNumber(containingType, fieldNumber);
    }

    public ExtensionInfo lookupExtensionByNumber(
            Descriptors.b containingType, int fieldNumber) {
        // Returns null when nothing is registered for the pair; on the empty registry it is always
        // null.
        return extensionsByKey.get(new ExtensionKey(containingType, fieldNumber));
    }

    /** An object which identifies a particular message type and field number. */
    public static final class ExtensionKey {
        public ExtensionKey(Descriptors.b type, int number) {
            this.descriptor = type;
            this.number = number;
        }

        public final Descriptors.b descriptor;
        public final int number;

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ExtensionKey)) {
                return false;
            }
            final ExtensionKey otherKey = (ExtensionKey) other;
            // Descriptors are compared by identity, not equals, so two keys match only when they
            // hold the very same descriptor object and the same number.
            return descriptor == otherKey.descriptor && number == otherKey.number;
        }

        @Override
        public int hashCode() {
            // Multiplies the descriptor hash by 65535 and adds the number, e.g. hash 2 with number
            // 5 gives 2*65535+5 = 131075; overflow just wraps, and a null descriptor throws
            // NullPointerException here.
            return descriptor.hashCode() * ((1 << 16) - 1) + number;
        }
    }

    public static final class ExtensionInfo {
        public ProtoMessage litePrototype;

        public Descriptors.FieldDescriptor descriptor;
    }
}
