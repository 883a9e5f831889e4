/*
 * Defines a set of rendering options with several writable settings, and a few properties that can
 * also be read. Most options are write-only setters. The two annotation-argument flags hold no
 * state of their own: they are worked out from annotationArgumentsRenderingPolicy each time they
 * are read.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.renderer.AnnotationArgumentsRenderingPolicy
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererModifier
import kotlin.reflect.jvm.internal.impl.renderer.ParameterNameRenderingPolicy
import kotlin.reflect.jvm.internal.impl.renderer.RenderingFormat

interface DescriptorRendererOptions {
    var excludedAnnotationClasses : Set<zm3>
    fun setWithDefinedIn(withDefinedIn : Boolean)
    fun setModifiers(modifiers : Set<DescriptorRendererModifier>)
    fun setParameterNameRenderingPolicy(parameterNameRenderingPolicy : ParameterNameRenderingPolicy)
    fun setReceiverAfterType(receiverAfterType : Boolean)
    val isVerbose : Boolean
    fun setAnnotationFilter(annotationFilter : bo3?)
    fun setWithSourceFileForEnumEntry(withSourceFileForEnumEntry : Boolean)
    fun setWithoutSuperTypes(withoutSuperTypes : Boolean)
    var debugMode : Boolean
    fun setWithoutTypeParameters(withoutTypeParameters : Boolean)
    fun setRenderingFormat(renderingFormat: RenderingFormat)
    var annotationArgumentsRenderingPolicy : AnnotationArgumentsRenderingPolicy
    /**
     * The result is read from the current policy on each access. Assigning a new
     * annotationArgumentsRenderingPolicy changes both this flag and the next one at once.
     */
    val isIncludeAnnotationArguments : Boolean
        get() = annotationArgumentsRenderingPolicy.includeAnnotationArguments

    val isIncludeEmptyAnnotationArguments : Boolean
        get() = annotationArgumentsRenderingPolicy.includeEmptyAnnotationArguments

    fun setReceiverAfterName(receiverAfterName : Boolean)
}
