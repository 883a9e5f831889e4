/*
 * Wraps Java reflection to call possibly non-public methods, read static fields and build
 * instances by class name. Method lookup uses getDeclaredMethod, so only methods declared directly
 * on the given or runtime class are found, not inherited ones, and parameter types must match
 * exactly. invokeDeclared and the helpers built on it turn invocation failures into a null result,
 * recording only exceptions thrown by the target method. The static-method, field and constructor
 * helpers let every exception propagate.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil {

    /**
     * Returns null on any failure and also when the method is void or returns null, so callers
     * cannot tell these cases apart.
     */
    public static Object invokeDeclared(Object object, Class<?> cls, String methodName, Class[] paramTypes, Object[] args) {
        try {
            Method declaredMethod;
            declaredMethod = cls.getDeclaredMethod(methodName, paramTypes);
            if (!declaredMethod.isAccessible()) {
                declaredMethod.setAccessible(true);
            }
            return declaredMethod.invoke(object, args);
        } catch (Throwable t) {
            Throwable th = t;
            try {
                if (th instanceof InvocationTargetException) {
                    // The wrapped target exception is recorded rather than the reflection wrapper,
                    // and the inner catch keeps a logging failure from escaping.
                    CrashLogger.record(((InvocationTargetException) th).getTargetException(), cls.getName(), "invokeMethod " + methodName);
                }
            } catch (Throwable ignored) {

            }
        }
        return null;
    }

    public static Object invokeWithInferredTypes(Object object, Class<?> cls, String methodName, Object... args) throws Exception {
        int length = args.length;
        Class[] paramTypes = new Class[length];
        // Each argument's runtime class becomes its parameter type, with wrapper classes mapped to
        // primitives. For example, arguments (5, true) look up m(int, boolean), so a method
        // declared with Integer or with a supertype such as List is not found. A null argument
        // throws NullPointerException.
        for (int i = 0; i < args.length; i++) {
            paramTypes[i] = args[i].getClass();
            if (paramTypes[i] == Integer.class) {
                paramTypes[i] = Integer.TYPE;
            }
            if (paramTypes[i] == Boolean.class) {
                paramTypes[i] = Boolean.TYPE;
            }
            if (paramTypes[i] == Double.class) {
                paramTypes[i] = Double.TYPE;
            }
            if (paramTypes[i] == Long.class) {
                paramTypes[i] = Long.TYPE;
            }
            if (paramTypes[i] == Float.class) {
                paramTypes[i] = Float.TYPE;
            }
            if (paramTypes[i] == Short.class) {
                paramTypes[i] = Short.TYPE;
            }
            if (paramTypes[i] == Byte.class) {
                paramTypes[i] = Byte.TYPE;
            }
            if (paramTypes[i] == Character.class) {
                paramTypes[i] = Character.TYPE;
            }
        }
        // Lookup failures propagate to the caller, unlike the invocation failures below, which
        // yield null.
        Method declaredMethod = cls.getDeclaredMethod(methodName, paramTypes);
        if (!declaredMethod.isAccessible()) {
            declaredMethod.setAccessible(true);
        }
        Object obj = null;
        try {
            obj = declaredMethod.invoke(object, args);
        } catch (Throwable t) {
            try {
                if (t instanceof InvocationTargetException) {
                    CrashLogger.record(((InvocationTargetException) t).getTargetException(), "Reflect", "invokeMethod " + methodName);
                }
            } catch (Throwable ignored) {
            }
        }
        return obj;
    }

    public static Object invokeMethod(Object object, String methodName, Class[] paramTypes, Object[] args) {
        try {
            // This catch only sees errors from object.getClass(), such as a null object, because
            // invokeDeclared handles its own failures.
            return invokeDeclared(object, object.getClass(), methodName, paramTypes, args);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static Object invokeSafely(Object object, String methodName, Object... args) {
        try {
            // Any failure, including a missing method, becomes null.
            return invokeWithInferredTypes(object, object.getClass(), methodName, args);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Object getStaticField(String className, String fieldName) throws Exception {
        Class<?> cls;
        cls = Class.forName(className);
        Field declaredField = cls.getField(fieldName);
        // getField finds only public fields, inherited ones included, and the argument passed to
        // get is ignored for a static field.
        declaredField.setAccessible(true);
        return declaredField.get(cls);
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>[] paramTypes) throws Exception {
        Class<?> cls;
        cls = Class.forName(className);
        Method declaredMethod = cls.getDeclaredMethod(methodName, paramTypes);
        if (!declaredMethod.isAccessible()) {
            declaredMethod.setAccessible(true);
        }
        // A null receiver is passed, which only works for a static method.
        return declaredMethod.invoke(null, args);
    }

    public static Object newInstance2(String className, Class<?>[] paramTypes, Object[] args) throws Exception {
        return Class.forName(className).getConstructor(paramTypes).newInstance(args);
    }

    public static int invokeInt(Object obj, String methodName, Object... args) throws Exception {
        // Unboxing throws NullPointerException when the call failed and returned null.
        return (Integer) invokeSafely(obj, methodName, args);
    }

    public static int getStaticInt(String className, String fieldName) throws Exception {
        return (Integer) getStaticField(className, fieldName);
    }
}
