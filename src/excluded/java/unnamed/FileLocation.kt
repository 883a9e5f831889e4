/*
 * Declares a source location made of a file path and a position within that file.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.incremental.components.Position

interface FileLocation {
    val filePath: String

    val position: Position
}
