/*
 * Generic contract for reading annotations of type A and constants of type C. Each method covers
 * one kind of declaration. Most take the enclosing ProtoContainer plus the protobuf message for
 * that declaration and return a list of A. The type and type-parameter methods take a NameResolver
 * instead of a container. No call order is required between methods.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.EnumEntry
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Type
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.TypeParameter
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.ValueParameter
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.AnnotatedCallableKind

/**
 * Loads annotations and constant values of deserialized declarations.
 */
interface AnnotationLoader<A, C> {
    fun loadClassAnnotations(binaryClass: ProtoContainer.Class): List<A>
    /**
     * The same callable message can be read here, for its receiver, or for one of its parameters;
     * kind says which callable flavour the message is.
     */
    fun loadCallableAnnotations(
        binaryClass: ProtoContainer,
        callableProto: ProtoMessage,
        kind: AnnotatedCallableKind
    ): List<A>

    fun loadExtensionReceiverAnnotations(
        binaryClass: ProtoContainer,
        callableProto: ProtoMessage,
        kind: AnnotatedCallableKind
    ): List<A>

    fun loadPropertyBackingFieldAnnotations(binaryClass: ProtoContainer, proto: Property): List<A>

    fun loadPropertyDelegateFieldAnnotations(binaryClass: ProtoContainer, proto: Property): List<A>

    fun loadEnumEntryAnnotations(binaryClass: ProtoContainer, proto: EnumEntry): List<A>

    /**
     * parameterIndex picks the parameter's position within callableProto, while proto is that
     * parameter's own message.
     */
    fun loadValueParameterAnnotations(
        binaryClass: ProtoContainer,
        callableProto: ProtoMessage,
        kind: AnnotatedCallableKind,
        parameterIndex: Int,
        proto: ValueParameter
    ): List<A>

    /**
     * Unlike the methods above, there is no container here, only the message and a NameResolver.
     */
    fun loadTypeParameterAnnotations(proto: TypeParameter, nameResolver: NameResolver): List<A>

    fun loadTypeAnnotations(proto: Type, nameResolver: NameResolver): List<A>

    /**
     * Returns a single C rather than a list, shaped by expectedType.
     */
    fun loadPropertyConstant(
        container: ProtoContainer,
        proto: Property,
        expectedType: KotlinType
    ): C
}
