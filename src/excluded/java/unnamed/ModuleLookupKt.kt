/*
 * Extension lookups by Java class or class id that return only the binary-class part of the found
 * result, or null.
 */
package unnamed

fun KotlinClassFinder.findKotlinClass(javaClass: JavaClass): KotlinJvmBinaryClass? =
    findKotlinClassOrContent(javaClass)?.kotlinJvmBinaryClass

fun KotlinClassFinder.findKotlinClass(classId: ClassId): KotlinJvmBinaryClass? =
    findKotlinClassOrContent(classId)?.kotlinJvmBinaryClass
