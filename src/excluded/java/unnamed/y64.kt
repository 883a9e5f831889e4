/*
 * Declares a reading contract that is both an r74 and a java.nio ReadableByteChannel. Its reads
 * take byte counts as Long and return bytes, strings, ByteString values or numbers. Most methods
 * carry @Throws(IOException::class), which only makes the checked exception visible in the Java
 * signature; Kotlin callers are not forced to catch it.
 */
package unnamed

import java.io.IOException
import java.io.InputStream
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset
import okio.ByteString

interface y64 : r74, ReadableByteChannel {
    @Throws(IOException::class)
    fun C(): ByteArray

    @Throws(IOException::class)
    fun D(bytes: ByteString): Long

    @Throws(IOException::class)
    fun E(): Boolean

    @Throws(IOException::class)
    fun K0(): String

    @Throws(IOException::class)
    fun M(bytes: ByteString): Long

    @Throws(IOException::class)
    fun M0(byteCount: Long): ByteArray

    @Throws(IOException::class)
    fun R(byteCount: Long): String

    @Throws(IOException::class)
    fun Y0(target: p74): Long

    @Throws(IOException::class)
    fun e1(byteCount: Long)

    @Throws(IOException::class)
    fun h(byteCount: Long): ByteString

    @Throws(IOException::class)
    fun k1(): Long

    fun m(): w64

    @Throws(IOException::class)
    fun m0(offset: Long, bytes: ByteString): Boolean

    fun n(): w64

    @Throws(IOException::class)
    fun n0(charset: Charset): String

    fun n1(): InputStream

    @Throws(IOException::class)
    fun o1(candidates: i74): Int

    /**
     * peek returns the same interface type, and like m, n and n1 it declares no IOException for
     * Java callers.
     */
    fun peek(): y64

    @Throws(IOException::class)
    fun readByte(): Byte

    @Throws(IOException::class)
    fun readFully(bytes: ByteArray)

    @Throws(IOException::class)
    fun readInt(): Int

    @Throws(IOException::class)
    fun readShort(): Short

    @Throws(IOException::class)
    fun request(byteCount: Long): Boolean

    @Throws(IOException::class)
    fun skip(byteCount: Long)
}
