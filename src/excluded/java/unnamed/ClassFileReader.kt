/*
 * Callers pass raw bytes to readClassData with a single MemberVisitor, or to readMemberData with a
 * provider that hands out a MemberVisitor per member and a MethodVisitor per method. Annotation
 * data then branches out through AnnotationVisitor and ValueVisitor, and each visitor declares its
 * own visitEnd.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.load.kotlin.header.KotlinClassHeader

/**
 * 通过访问者读取已编译类的头信息、注解和成员。
 */
interface ClassFileReader {
    val classHeader: KotlinClassHeader?

    fun readClassData(visitor: MemberVisitor, bytes: ByteArray)

    fun readMemberData(visitor: MemberVisitorProvider, bytes: ByteArray)

    val classId: ym3

    val location: String

    interface MemberVisitorProvider {
        /**
         * Takes a member's name and descriptor string, plus a source typed as Any, and returns the
         * visitor for that member's annotations.
         */
        fun openMember(name: cn3, desc: String, source: Any): MemberVisitor

        fun openMethod(name: cn3, desc: String): MethodVisitor
    }

    interface MemberVisitor {
        fun visitEnd()

        fun openAnnotation(annotation: ym3, source: md3): AnnotationVisitor
    }

    interface MethodVisitor : MemberVisitor {
        /**
         * parameterIndex selects the parameter the annotation belongs to; annotations on the
         * method itself still go through the inherited openAnnotation.
         */
        fun openParameterAnnotation(
            parameterIndex: Int,
            annotation: ym3,
            source: md3
        ): AnnotationVisitor
    }

    interface AnnotationVisitor {
        fun visitEnum(name: cn3, enumClassId: ym3, enumEntryName: cn3)
        fun visitValue(name: cn3, value: Any)
        fun visitProperty(name: cn3, value: zo3)
        /**
         * Nested values return a new visitor: an array gets a ValueVisitor for its elements and an
         * annotation gets a fresh AnnotationVisitor, so the visitors form a tree.
         */
        fun visitArray(name: cn3): ValueVisitor
        fun visitAnnotation(name: cn3, annotationClassId: ym3): AnnotationVisitor

        fun visitEnd()
    }

    interface ValueVisitor {
        fun visitElement(value: Any)

        fun visitEnumEntry(enumClassId: ym3, enumEntryName: cn3)
        fun visitConstantValue(value: zo3)

        fun visitEnd()
    }
}
