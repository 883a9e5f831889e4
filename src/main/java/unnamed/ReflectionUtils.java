/*
 * Builds two static lookup tables once, at class load: one from primitive types to their wrapper
 * classes and its inverse. It also holds helpers that test member visibility and turn on
 * reflective access.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ReflectionUtils {
  /**
   * Holds nine entries: the eight primitives plus void, which maps to itself.
   */
  public static final Map<Class<?>, Class<?>> primitiveToWrapper;
  public static final Map<Class<?>, Class<?>> wrapperToPrimitive;

  static {
    Class booleanType = Boolean.TYPE;
    Class byteType = Byte.TYPE;
    Class shortType = Short.TYPE;
    Class charType = Character.TYPE;
    Class intType = Integer.TYPE;
    Class longType = Long.TYPE;
    Class floatType = Float.TYPE;
    Class doubleType = Double.TYPE;
    primitiveToWrapper = new HashMap();
    primitiveToWrapper.put(booleanType, Boolean.class);
    primitiveToWrapper.put(byteType, Byte.class);
    primitiveToWrapper.put(charType, Character.class);
    primitiveToWrapper.put(shortType, Short.class);
    primitiveToWrapper.put(intType, Integer.class);
    primitiveToWrapper.put(longType, Long.class);
    primitiveToWrapper.put(doubleType, Double.class);
    primitiveToWrapper.put(floatType, Float.class);
    Class voidType = Void.TYPE;
    primitiveToWrapper.put(voidType, voidType);
    wrapperToPrimitive = new HashMap();
    // The inverse skips void because it maps to itself, so wrapperToPrimitive has eight entries
    // and no void.
    for (Class primitive : primitiveToWrapper.keySet()) {
      Class wrapper = primitiveToWrapper.get(primitive);
      if (!primitive.equals(wrapper)) {
        wrapperToPrimitive.put(wrapper, primitive);
      }
    }
  }

  /**
   * Null gives false, and synthetic members are excluded even when they are public.
   */
  public static boolean isPublicMember(Member member) {
    return member != null
        && Modifier.isPublic(member.getModifiers())
        && !member.isSynthetic();
  }

  /**
   * Acts only on an inaccessible public member whose declaring class is package-private. A
   * SecurityException or any other case gives false. The object must also be a Member, such as a
   * Field or Method, or the cast throws.
   */
  public static boolean makeAccessible(AccessibleObject accessibleObject) {
    if (accessibleObject != null && !accessibleObject.isAccessible()) {
      Member member = (Member) accessibleObject;
      if (!accessibleObject.isAccessible()
          && Modifier.isPublic(member.getModifiers())
          && isPackagePrivate(member.getDeclaringClass().getModifiers())) {
        try {
          accessibleObject.setAccessible(true);
          return true;
        } catch (SecurityException ignored) {
        }
      }
    }
    return false;
  }

  public static boolean isPackagePrivate(int modifiers) {
    // 7 masks the public (1), private (2) and protected (4) bits. For example, final alone (0x10)
    // gives true, while public final (0x11) gives false.
    return (modifiers & 7) == 0;
  }
}
