/*
 * Reads and writes InsightResponse JSON with Moshi by delegating each field to a typed adapter.
 * The type argument for T arrives in types and drives dataAdapter, so one instance serves one
 * concrete payload type. fromJson walks the object once, matching names against options, and
 * builds the response only after endObject.
 */
package cn.melbezo.frodo.insight.api

import com.squareup.moshi.JsonReader
import java.lang.reflect.Type
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class InsightResponseJsonAdapter<T>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<InsightResponse<T>>() {

    /**
     * Exactly one type argument is expected, for T; any other count fails at construction.
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("ret", "msg", "data")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "ret")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "msg")

    private val dataAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(), "data")

    override fun fromJson(reader: JsonReader): InsightResponse<T> {
        var ret: Int? = null
        var msg: String? = null
        var data: T? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index into options, or -1 for any other key; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                // An explicit JSON null for ret throws, while msg and data may be null.
                0 -> ret = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ret", "ret", reader)
                1 -> msg = stringAdapter.fromJson(reader)
                2 -> data = dataAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without ret throws missingProperty; for example {"msg":"x"} fails, while
        // {"ret":0} yields msg and data as null.
        return InsightResponse(
            ret = ret ?: throw Util.missingProperty("ret", "ret", reader),
            msg = msg,
            data = data
        )
    }

    /**
     * Writes all three names in a fixed order, null msg and data included, subject to the writer's
     * own null handling.
     */
    override fun toJson(writer: JsonWriter, value_: InsightResponse<T>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ret")
        intAdapter.toJson(writer, value_.ret)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("InsightResponse").append(')')
    }
}
