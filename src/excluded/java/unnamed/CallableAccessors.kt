/*
 * Sets reflective access on the JVM members behind a Kotlin callable by picking a branch by kind
 * and setting isAccessible on each field, accessor method or constructor that the java* helpers
 * return, skipping null results.
 */
package unnamed

import java.lang.reflect.AccessibleObject

fun setCallableAccessible(callable: KCallable<*>, isAccessible: Boolean) {
    // Order matters: KMutableProperty is a KProperty, and getters and setters are KFunctions, so
    // the narrower checks come first.
    when {
        callable is KMutableProperty<*> -> {
            // A mutable property covers up to three JVM members: backing field, getter and setter.
            javaField(callable)?.isAccessible = isAccessible
            javaGetter(callable)?.isAccessible = isAccessible
            javaSetter(callable)?.isAccessible = isAccessible
        }
        callable is KProperty<*> -> {
            javaField(callable)?.isAccessible = isAccessible
            javaGetter(callable)?.isAccessible = isAccessible
        }
        // A setter also toggles its property's backing field.
        callable is KMutableProperty.Setter<*> -> {
            javaField(callable.property)?.isAccessible = isAccessible
            javaMethod(callable)?.isAccessible = isAccessible
        }
        callable is KProperty.Getter<*> -> {
            // As with setters, a getter also toggles its property's backing field.
            javaField((callable as KProperty.Getter<*>).property)?.isAccessible = isAccessible
            javaMethod(callable)?.isAccessible = isAccessible
        }
        callable is KFunction<*> -> {
            javaMethod(callable)?.isAccessible = isAccessible
            // This member is toggled only if it is an AccessibleObject; a null at any step skips
            // it.
            val javaMember = asKCallableImpl(callable)?.w()?.member
            (javaMember as? AccessibleObject)?.isAccessible = isAccessible
            // Constructors are KFunctions too, so this catches them.
            javaConstructor(callable)?.isAccessible = isAccessible
        }
        else -> throw UnsupportedOperationException("Unknown callable: $callable (${callable::class.java})")
    }
}
