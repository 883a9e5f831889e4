/*
 * Converts between a CrashDetail and a JSON object with twelve known keys, skipping any others
 * when reading. fromJson reads the object in one pass into locals and builds the CrashDetail only
 * after the closing brace. A required key that is absent therefore fails at the end, while a JSON
 * null for one fails at once. Eight keys are required; logcat, threads, log_url and hprof_url may
 * be absent or null. toJson writes all twelve keys in a fixed order.
 */
package cn.melbezo.frodo.insight.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.json.JSONObject

class CrashDetailJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CrashDetail>() {
    /**
     * selectName returns the position of a matching name in this list, so the numbers in
     * fromJson's when branches depend on this exact order; inserting or reordering a name shifts
     * every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "cause",
        "useage_time",
        "stacktrace",
        "logcat",
        "threads",
        "storage",
        "active_page",
        "custom",
        "memory",
        "tasks",
        "log_url",
        "hprof_url"
    )

    /**
     * One String adapter serves both cause and stacktrace; the name passed here does not limit it
     * to the cause field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "cause")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "useage_time")

    /**
     * Shared by logcat, log_url and hprof_url; its type allows null, and fromJson keeps a null
     * result instead of throwing.
     */
    private val optionalStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "logcat")

    private val threadsAdapter: JsonAdapter<JSONObject?> = moshi.adapter(JSONObject::class.java,
        emptySet(), "threads")

    private val storageSizeAdapter: JsonAdapter<CrashStorageSize> =
        moshi.adapter(CrashStorageSize::class.java, emptySet(), "storage")

    private val activePageAdapter: JsonAdapter<CrashActivePage> =
        moshi.adapter(CrashActivePage::class.java, emptySet(), "active_page")

    private val jsonObjectAdapter: JsonAdapter<JSONObject> =
        moshi.adapter(JSONObject::class.java, emptySet(), "custom")

    /**
     * The capacity 33 is the label's exact length: 21 characters for the prefix up to the open
     * parenthesis, 11 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("CrashDetail").append(')')
    }

    override fun fromJson(reader: JsonReader): CrashDetail {
        // Each local stays null until its key is read; for required keys a null left after the
        // loop means the key never appeared.
        var cause: String? = null
        var useageTime: Long? = null
        var stacktrace: String? = null
        var logcat: String? = null
        var threads: JSONObject? = null
        var storage: CrashStorageSize? = null
        var activePage: CrashActivePage? = null
        var custom: JSONObject? = null
        var memory: JSONObject? = null
        var tasks: JSONObject? = null
        var logUrl: String? = null
        var hprofUrl: String? = null
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one, since each branch
        // simply reassigns its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a required key throws here before the rest of the object is
                    // read, so {"cause": null} fails even if all other keys are valid.
                    cause = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "cause", "cause", reader)
                }
                1 -> {
                    useageTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "useage_time", "useage_time", reader)
                }
                2 -> {
                    stacktrace = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "stacktrace", "stacktrace", reader)
                }
                3 -> {
                    logcat = optionalStringAdapter.fromJson(reader)
                }
                4 -> {
                    threads = threadsAdapter.fromJson(reader)
                }
                5 -> {
                    storage = storageSizeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "storage", "storage", reader)
                }
                6 -> {
                    activePage = activePageAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "active_page", "active_page", reader)
                }
                7 -> {
                    custom = jsonObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "custom", "custom", reader)
                }
                8 -> {
                    memory = jsonObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "memory", "memory", reader)
                }
                9 -> {
                    tasks = jsonObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "tasks", "tasks", reader)
                }
                10 -> {
                    logUrl = optionalStringAdapter.fromJson(reader)
                }
                11 -> {
                    hprofUrl = optionalStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value too moves the reader past the whole unknown entry, so the
                    // next selectName sees a name rather than this value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The required keys are checked in this order, so when several are missing the exception
        // names the first one listed, e.g. cause before tasks.
        return CrashDetail(
            cause = cause ?: throw Util.missingProperty("cause", "cause", reader),
            useage_time = useageTime ?: throw Util.missingProperty("useage_time", "useage_time",
                reader),
            stacktrace = stacktrace ?: throw Util.missingProperty("stacktrace", "stacktrace",
                reader),
            logcat = logcat,
            threads = threads,
            storage = storage ?: throw Util.missingProperty("storage", "storage", reader),
            active_page = activePage ?: throw Util.missingProperty("active_page", "active_page",
                reader),
            custom = custom ?: throw Util.missingProperty("custom", "custom", reader),
            memory = memory ?: throw Util.missingProperty("memory", "memory", reader),
            tasks = tasks ?: throw Util.missingProperty("tasks", "tasks", reader),
            log_url = logUrl,
            hprof_url = hprofUrl,
        )
    }

    override fun toJson(writer: JsonWriter, value: CrashDetail?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All twelve keys are written every time, including the four optional ones when their
        // values are null, which are still passed to their adapters.
        writer.beginObject()
        writer.name("cause")
        stringAdapter.toJson(writer, value.cause)
        writer.name("useage_time")
        longAdapter.toJson(writer, value.useage_time)
        writer.name("stacktrace")
        stringAdapter.toJson(writer, value.stacktrace)
        writer.name("logcat")
        optionalStringAdapter.toJson(writer, value.logcat)
        writer.name("threads")
        threadsAdapter.toJson(writer, value.threads)
        writer.name("storage")
        storageSizeAdapter.toJson(writer, value.storage)
        writer.name("active_page")
        activePageAdapter.toJson(writer, value.active_page)
        writer.name("custom")
        jsonObjectAdapter.toJson(writer, value.custom)
        writer.name("memory")
        jsonObjectAdapter.toJson(writer, value.memory)
        writer.name("tasks")
        jsonObjectAdapter.toJson(writer, value.tasks)
        writer.name("log_url")
        optionalStringAdapter.toJson(writer, value.log_url)
        writer.name("hprof_url")
        optionalStringAdapter.toJson(writer, value.hprof_url)
        writer.endObject()
    }
}
