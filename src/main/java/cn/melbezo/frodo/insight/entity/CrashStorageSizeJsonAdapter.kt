/*
 * Reads a CrashStorageSize from a JSON object and writes one back, using the six size keys and
 * skipping any others. fromJson collects each recognized value into a local during a single pass
 * and only builds the object after the closing brace. As a result, a JSON null fails immediately
 * while an absent key fails at the end. toJson emits all six keys in a fixed order.
 */
package cn.melbezo.frodo.insight.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CrashStorageSizeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CrashStorageSize>() {
    /**
     * The index selectName returns is a position in this list, so the branch numbers 0 to 5 in
     * fromJson must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "app_data_size",
        "app_cache_size",
        "remain_external_size",
        "total_external_size",
        "remain_internal_size",
        "total_internal_size"
    )

    /**
     * One Long adapter reads and writes all six fields, although it was requested under the
     * app_data_size name.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "app_data_size")

    /**
     * 38 is the label length: 21 for the prefix with its open parenthesis, 16 for the class name,
     * 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("CrashStorageSize").append(')')
    }

    override fun fromJson(reader: JsonReader): CrashStorageSize {
        // Null here means the key has not been seen yet; a repeated key simply replaces the
        // earlier value.
        var appDataSize: Long? = null
        var appCacheSize: Long? = null
        var remainExternalSize: Long? = null
        var totalExternalSize: Long? = null
        var remainInternalSize: Long? = null
        var totalInternalSize: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null result for a required size throws here at once, naming the key,
                    // without reading the rest of the object.
                    appDataSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "app_data_size", "app_data_size", reader)
                }
                1 -> {
                    appCacheSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "app_cache_size", "app_cache_size", reader)
                }
                2 -> {
                    remainExternalSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "remain_external_size", "remain_external_size", reader)
                }
                3 -> {
                    totalExternalSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "total_external_size", "total_external_size", reader)
                }
                4 -> {
                    remainInternalSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "remain_internal_size", "remain_internal_size", reader)
                }
                5 -> {
                    totalInternalSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "total_internal_size", "total_internal_size", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Reading past the value as well keeps the reader on a name for the next
                    // selectName.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object with only the first five keys passes the loop, then throws here for
        // total_internal_size after endObject.
        return CrashStorageSize(
            app_data_size = appDataSize ?: throw Util.missingProperty("app_data_size",
                "app_data_size", reader),
            app_cache_size = appCacheSize ?: throw Util.missingProperty("app_cache_size",
                "app_cache_size", reader),
            remain_external_size = remainExternalSize ?: throw Util.missingProperty("remain_external_size",
                "remain_external_size", reader),
            total_external_size = totalExternalSize ?: throw Util.missingProperty("total_external_size",
                "total_external_size", reader),
            remain_internal_size = remainInternalSize ?: throw Util.missingProperty("remain_internal_size",
                "remain_internal_size", reader),
            total_internal_size = totalInternalSize ?: throw Util.missingProperty("total_internal_size",
                "total_internal_size", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: CrashStorageSize?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Write order matches the options list, but fromJson accepts the keys in any order.
        writer.beginObject()
        writer.name("app_data_size")
        longAdapter.toJson(writer, value.app_data_size)
        writer.name("app_cache_size")
        longAdapter.toJson(writer, value.app_cache_size)
        writer.name("remain_external_size")
        longAdapter.toJson(writer, value.remain_external_size)
        writer.name("total_external_size")
        longAdapter.toJson(writer, value.total_external_size)
        writer.name("remain_internal_size")
        longAdapter.toJson(writer, value.remain_internal_size)
        writer.name("total_internal_size")
        longAdapter.toJson(writer, value.total_internal_size)
        writer.endObject()
    }
}
