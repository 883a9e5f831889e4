/*
 * Lets Moshi carry org.json JSONObject values: reading accepts only a JSON object and yields null
 * for any other value or a JSONException, and writing emits the object's text as raw JSON.
 */
package cn.melbezo.frodo.insight.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

object MoshiAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): JSONObject? {
        return try {
            val obj = reader.readJsonValue()
            if (obj is Map<*, *>) {
                JSONObject(obj)
            } else {
                null
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, obj: JSONObject?) {
        // A null object is written as an empty object "{}" rather than JSON null.
        val buffer = Buffer().writeUtf8(obj?.toString() ?: "{}")
        writer.value(buffer)
    }
}
