/*
 * Reflects a zero-argument property that can itself be invoked as a function. Invoking the
 * property and invoking its getter both lead to callGetter, which calls the getter's call. The
 * getter object is built lazily and points back to this property.
 */
package unnamed

import kotlin.LazyThreadSafetyMode
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl
import kotlin.reflect.jvm.internal.KPropertyImpl

internal open class PropertyImpl(
    container: KDeclarationContainerImpl,
    descriptor: PropertyDescriptor
) : KPropertyImpl<Any?>(container, descriptor), KProperty0<Any?>, Function0<Any?> {

    /**
     * The getter is created through ReflectProperties.lazy only when it is first requested.
     */
    private val _getter = ReflectProperties.lazy { GetterImpl(this) }

    /**
     * This is open, and it is the single point both invoke paths reach, so an override changes how
     * the value is read everywhere.
     */
    open fun callGetter(): Any? = getter.call()

    override val getter: GetterImpl
        get() = _getter()

    class GetterImpl(override val property: PropertyImpl) :
        KPropertyImpl.Getter<Any?>(), KProperty0.Getter<Any?>, Function0<Any?> {
        override fun invoke(): Any? = property.callGetter()
    }

    override fun invoke(): Any? = callGetter()

    private val delegateFieldValue: Lazy<Any?> = LazyFactory.createLazy(LazyThreadSafetyMode.PUBLICATION, { if (descriptor.isDelegated) null else null })
}
