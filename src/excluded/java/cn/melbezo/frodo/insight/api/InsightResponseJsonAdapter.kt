package cn.melbezo.frodo.insight.api

import com.squareup.moshi.JsonReader
import java.lang.reflect.Type
import unnamed.bx2
import unnamed.jx2
import unnamed.lx2
import unnamed.rx2

internal class InsightResponseJsonAdapter<T>(
    moshi: lx2,
    types: Array<Type>
) : bx2<InsightResponse<T>>() {

    /**
     * T is the only type variable, so exactly one type argument is needed.
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    /**
     * The index order here must match the 0, 1 and 2 branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ret", "msg", "data")

    private val intAdapter: bx2<Int> = moshi.f(Int::class.java, emptySet(), "ret")

    private val stringAdapter: bx2<String?> = moshi.f(String::class.java, emptySet(), "msg")

    private val dataAdapter: bx2<T?> = moshi.f(types[0], emptySet(), "data")

    override fun b(reader: JsonReader): InsightResponse<T> {
        // If a key appears twice, the later value wins.
        var ret: Int? = null
        var msg: String? = null
        var data: T? = null
        reader.c()
        while (reader.j()) {
            when (reader.Q(options)) {
                // An explicit JSON null for ret is rejected at once.
                0 -> ret = intAdapter.b(reader) ?: throw rx2.u("ret", "ret", reader)
                1 -> msg = stringAdapter.b(reader)
                2 -> data = dataAdapter.b(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.V()
                    reader.W()
                }
            }
        }
        // A missing ret fails only after the whole object has been read.
        reader.f()
        return InsightResponse(
            ret = ret ?: throw rx2.m("ret", "ret", reader),
            msg = msg,
            data = data
        )
    }

    override fun i(writer: jx2, value_: InsightResponse<T>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three names are always written, in a fixed order.
        writer.c()
        writer.s("ret")
        intAdapter.i(writer, value_.ret)
        writer.s("msg")
        stringAdapter.i(writer, value_.msg)
        writer.s("data")
        dataAdapter.i(writer, value_.data)
        writer.g()
    }

    /**
     * "GeneratedJsonAdapter(" is 21 characters, "InsightResponse" is 15 and ")" is 1, so the exact
     * capacity is 37.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("InsightResponse").append(')')
    }
}
