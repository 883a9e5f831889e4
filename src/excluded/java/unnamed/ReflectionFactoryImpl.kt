/*
 * Maps Java classes and compiler-made references to reflection types. Classes become a
 * ClassReference, packages a PackageReference, and function and property references are returned
 * unchanged. Lambdas are rendered from the text of their first generic interface.
 */
package unnamed

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.PropertyReference1

public open class ReflectionFactoryImpl {
    /**
     * Casts the lambda and uses the FunctionBase overload, so both overloads render the same way.
     */
    open public fun renderLambdaToString(lambda: Lambda<*>): String = renderLambdaToString(lambda as FunctionBase<*>)

    open public fun createKotlinClass(jClass: Class<*>): KClass<*> = ClassReference(jClass)
    open public fun createPackage(jClass: Class<*>, moduleName: String): KDeclarationContainer = PackageReference(jClass, moduleName)

    open public fun renderLambdaToString(lambda: FunctionBase<*>): String {
        // The first generic interface of the lambda's class, in the form "kotlin.jvm.functions.FunctionN<...>"
        val functionNClassName = lambda.javaClass.genericInterfaces[0].toString()
        // Example: "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>" becomes
        // "Function1<java.lang.String, kotlin.Unit>", while other interface names are returned
        // whole.
        return if (functionNClassName.startsWith("kotlin.jvm.functions."))
            functionNClassName.substring("kotlin.jvm.functions.".length)
        else functionNClassName
    }

    open public fun functionReference(f: FunctionReference): KFunction<*> = f
    open public fun propertyReference(p: PropertyReference1): KProperty1<*, *> = p
    open public fun mutablePropertyReference(p: MutablePropertyReference1): KMutableProperty1<*, *> = p
}
