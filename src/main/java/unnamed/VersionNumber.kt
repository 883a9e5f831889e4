/*
 * Abstract version made of integer parts. The first three parts are major, minor and patch, each
 * -1 when absent, and any further parts are extraNumbers. The ordering checks compare major, then
 * minor, then patch, and ignore the extras. Equality also compares the extras and requires the
 * same concrete class. toString prints the parts up to the first -1.
 */
package unnamed

abstract class VersionNumber(vararg val numbers: Int) {
    /**
     * A missing part becomes -1, so for version "1", isAtLeast(1, 0, 0) is false because minor -1
     * is less than 0.
     */
    val major: Int = numbers.getOrNull(0) ?: -1
    val minor: Int = numbers.getOrNull(1) ?: -1
    val patch: Int = numbers.getOrNull(2) ?: -1
    val extraNumbers: List<Int> = if (numbers.size > 3) numbers.drop(3) else emptyList()

    /**
     * Compares in order, so 2.1.5 against (2, 1, 3) has equal majors and minors, then 5 >= 3 gives
     * true.
     */
    fun isAtLeast(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major > major) return true
        if (this.major < major) return false
        if (this.minor > minor) return true
        if (this.minor < minor) return false
        return this.patch >= patch
    }

    fun isAtLeastVersion(version: VersionNumber): Boolean {
        return isAtLeast(version.major, version.minor, version.patch)
    }

    fun isAtMost(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major < major) return true
        if (this.major > major) return false
        if (this.minor < minor) return true
        if (this.minor > minor) return false
        return this.patch <= patch
    }

    override fun equals(other: Any?): Boolean {
        // Instances of different subclasses are never equal, even when they have the same numbers.
        if (other == null || this::class != other::class) {
            return false
        }
        val version = other as VersionNumber
        return major == version.major && minor == version.minor && patch == version.patch && extraNumbers == version.extraNumbers
    }

    /**
     * A 0.x version needs ourVersion at major 0 with the same minor. Otherwise the majors must
     * match and this minor must not exceed ours, so 1.2 against 1.4 is true. Patch is never
     * checked.
     */
    fun isCompatibleWith(ourVersion: VersionNumber): Boolean {
        if (major == 0) {
            return ourVersion.major == 0 && minor == ourVersion.minor
        }
        return major == ourVersion.major && minor <= ourVersion.minor
    }

    override fun hashCode(): Int {
        // Each += step makes result 32*result + part, so major 1 and minor 2 give 1 + 31 + 2 = 34.
        var result = major
        result += 31 * result + minor
        result += 31 * result + patch
        result += 31 * result + extraNumbers.hashCode()
        return result
    }

    override fun toString(): String {
        val presentNumbers = mutableListOf<Int>()
        for (i in numbers.indices) {
            val n = numbers[i]
            if (n == -1) {
                break
            }
            presentNumbers.add(n)
        }
        if (presentNumbers.isEmpty()) {
            return "unknown"
        }
        val sb = StringBuilder()
        for (i in presentNumbers.indices) {
            if (i != 0) {
                sb.append('.')
            }
            sb.append(presentNumbers[i])
        }
        return sb.toString()
    }
}
