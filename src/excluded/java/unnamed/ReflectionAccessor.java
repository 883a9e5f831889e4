/*
 * Picks one shared reflection accessor when the class loads: the legacy variant below API level 9,
 * the modern one otherwise. Callers fetch it to make reflective members accessible.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
    public static final ReflectionAccessor instance = AndroidVersion.getApiLevel() < 9 ? new LegacyReflectionAccessor() : new ModernReflectionAccessor();

    public static ReflectionAccessor getInstance() {
        return instance;
    }

    public abstract void makeAccessible(AccessibleObject accessibleObject);
}
