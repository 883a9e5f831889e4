/*
 * Reads and writes CrashActivePage as a JSON object, with one String adapter for is_active and a
 * shared one for the three page fields. fromJson matches keys by their index in options and skips
 * unknown keys. A repeated key overwrites the earlier value. toJson always writes all four keys in
 * fixed order, page values included even when null.
 */
package cn.melbezo.frodo.insight.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CrashActivePageJsonAdapter(moshi: Moshi) : JsonAdapter<CrashActivePage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("is_active",
      "created_page",
      "resumed_page",
      "destroyed_page")

  private val isActiveAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "is_active")

  private val pageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "created_page")

  override fun fromJson(reader: JsonReader): CrashActivePage {
    var is_active: String? = null
    var created_page: String? = null
    var resumed_page: String? = null
    var destroyed_page: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's position in options (0 to 3), or -1 for an unlisted name, so
      // these branch numbers must follow that list's order.
      when (reader.selectName(options)) {
        0 -> is_active = isActiveAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_active",
            "is_active", reader)
        1 -> created_page = pageAdapter.fromJson(reader)
        2 -> resumed_page = pageAdapter.fromJson(reader)
        3 -> destroyed_page = pageAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A JSON null for is_active already failed inside the loop, while an absent key fails here;
    // missing page fields just stay null.
    return CrashActivePage(
        is_active = is_active ?: throw Util.missingProperty("is_active", "is_active", reader),
        created_page = created_page,
        resumed_page = resumed_page,
        destroyed_page = destroyed_page
    )
  }

  override fun toJson(writer: JsonWriter, value: CrashActivePage?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_active")
    isActiveAdapter.toJson(writer, value.is_active)
    writer.name("created_page")
    pageAdapter.toJson(writer, value.created_page)
    writer.name("resumed_page")
    pageAdapter.toJson(writer, value.resumed_page)
    writer.name("destroyed_page")
    pageAdapter.toJson(writer, value.destroyed_page)
    writer.endObject()
  }

  /**
   * Capacity 37 is exact: 21 characters for "GeneratedJsonAdapter(", 15 for the class name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("CrashActivePage").append(')') }
}
