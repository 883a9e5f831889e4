/*
 * Version number compared against LATEST for compatibility, readable from a stream of big-endian
 * ints.
 */
package unnamed

import java.io.DataInputStream
import java.io.InputStream

class MetadataVersion(vararg numbers: Int) : VersionNumber(*numbers) {

    val isCompatible: Boolean
        get() = isCompatibleWith(LATEST)

    companion object {
        val LATEST = MetadataVersion(1, 0, 7)

        init {
            // an empty version is built once when the class loads
            MetadataVersion()
        }

        fun readFrom(stream: InputStream): MetadataVersion {
            val input = DataInputStream(stream)
            // Reads a count n, then n ints; n of zero or less yields an empty version.
            return MetadataVersion(*(1..input.readInt()).map { input.readInt() }.toIntArray())
        }
    }
}
