/*
 * Turns an index into a protobuf qualified-name table into a readable class label, reading each
 * short name from the string table. splitNameParts walks from the given entry up through parent
 * links and sorts the names into package and class lists plus a local flag. getLabel joins those
 * parts, and isVisible returns only the flag.
 */
package unnamed

import java.util.LinkedList
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.QualifiedNameTable
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.StringTable

class NameResolverImpl(
    private val strings: StringTable,
    private val qualifiedNames: QualifiedNameTable
) : ItemLabelSource {

    override fun getLabel(classId: Int): String {
        // Example: the chain kotlin (PACKAGE), collections (PACKAGE), Map (CLASS), Entry (CLASS)
        // yields "kotlin/collections/Map.Entry". With no package entries, only "Map.Entry" is
        // returned.
        val (packages, classes, _) = splitNameParts(classId)

        val classVisiblePart = classes.joinToString(".")

        return when {
            packages.isEmpty() -> classVisiblePart
            else -> packages.joinToString("/") + "/" + classVisiblePart
        }
    }

    override fun isVisible(classId: Int): Boolean {
        val (_, _, isLocal) = splitNameParts(classId)

        return isLocal
    }

    fun splitNameParts(classId: Int): Triple<List<String>, List<String>, Boolean> {
        var platform = false
        val packages = LinkedList<String>()
        val classesInPackage = LinkedList<String>()

        var index = classId
        // Parent index -1 ends the walk. Names are added at the front, so both lists come out root
        // first even though the walk starts at the innermost entry.
        while (index != -1) {
            val qualifiedName = qualifiedNames.getQualifiedName(index)

            val className = strings.getString(qualifiedName.shortName)
            // A missing kind throws here. Any other kind adds no name, but the walk still moves on
            // to the parent.
            val relaCat = qualifiedName.kind!!


            when (relaCat) {
                QualifiedNameTable.QualifiedName.Kind.CLASS -> classesInPackage.addFirst(className)
                QualifiedNameTable.QualifiedName.Kind.PACKAGE -> packages.addFirst(className)
                QualifiedNameTable.QualifiedName.Kind.LOCAL -> {
                    classesInPackage.addFirst(className)
                    platform = true
                }
                else -> {
                }
            }

            index = qualifiedName.parentQualifiedName
        }

        return Triple(packages, classesInPackage, platform)
    }

    override fun getString(index: Int): String {
        return strings.getString(index)
    }

}
