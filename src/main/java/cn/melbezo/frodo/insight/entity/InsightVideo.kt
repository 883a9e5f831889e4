/*
 * Holds one video request's network timing, size, status and codec measurements, and moves it
 * between components as a Parcelable or turns it into a JSONObject. writeToParcel and
 * CREATOR.createFromParcel form a pair that must keep the same field order and types, so a field
 * added to the constructor has to be added to both at the same position. toJsonObject leaves out
 * unset values instead of sending zeros or empty strings, and the field annotations give Moshi the
 * same snake_case keys.
 */
package cn.melbezo.frodo.insight.entity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import org.json.JSONArray
import org.json.JSONObject

/**
 * CREATOR is written in the companion (the build has no Parcelize plugin); the lint check for
 * it is silenced.
 */
@SuppressLint("ParcelCreator")
data class InsightVideo(
    @field:Json(name = "call_ts")
    val call_ts: Long,

    @field:Json(name = "dns_ts")
    val dns_ts: Long,

    @field:Json(name = "connect_ts")
    val connect_ts: Long,

    @field:Json(name = "handshake_ts")
    val handshake_ts: Long,

    @field:Json(name = "first_response_body_ts")
    val first_response_body_ts: Long,

    @field:Json(name = "first_package_size")
    val first_package_size: Long,

    @field:Json(name = "fp_bandwidth")
    val fp_bandwidth: Int,

    @field:Json(name = "request_ts")
    val request_ts: Long,

    @field:Json(name = "response_ts")
    val response_ts: Long,

    @field:Json(name = "video_id")
    val video_id: Long,

    @field:Json(name = "video_url")
    val video_url: String,

    @field:Json(name = "resp_code")
    val resp_code: Int,

    @field:Json(name = "success")
    val success: Int,

    @field:Json(name = "video_codec_format")
    val video_codec_format: String,

    @field:Json(name = "audio_codec_format")
    val audio_codec_format: String,

    @field:Json(name = "error_info")
    val error_info: String,

    @field:Json(name = "host")
    val host: String?,

    @field:Json(name = "connect_ip")
    val connect_ip: String?,

    @field:Json(name = "cdn_ips")
    val cdn_ips: String?,

    @field:Json(name = "ct")
    val ct: Long
) : Parcelable {
    companion object {
        // Looks up the CREATOR through reflection.
        @Suppress("UNCHECKED_CAST")
        private inline fun <reified T : Parcelable> parcelableCreator(): Parcelable.Creator<T> =
            T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>

        /**
         * Fetched lazily on first access by reading the static CREATOR field through reflection,
         * so it yields the same object as CREATOR below.
         */
        val creator by lazy { parcelableCreator<InsightVideo>() }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InsightVideo> = object : Parcelable.Creator<InsightVideo> {
            // A null string read for a non-null property becomes "", while host, connect_ip and
            // cdn_ips keep null; reordering any read here without matching writeToParcel shifts
            // every later value.
            override fun createFromParcel(parcel: Parcel) = InsightVideo(
                parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong(),
                parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readLong(),
                parcel.readLong(), parcel.readLong(), parcel.readString() ?: "", parcel.readInt(),
                parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "",
                parcel.readString() ?: "", parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readLong(),
            )

            // Entries start as null and are filled by the Parcel machinery.
            override fun newArray(size: Int) = arrayOfNulls<InsightVideo>(size)
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents() = 0

    /**
     * The write order here is the wire format that createFromParcel reads back: ten Long or Int
     * values, video_url, two Ints, four strings, two nullable strings, then ct.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(call_ts)
        parcel.writeLong(dns_ts)
        parcel.writeLong(connect_ts)
        parcel.writeLong(handshake_ts)
        parcel.writeLong(first_response_body_ts)
        parcel.writeLong(first_package_size)
        parcel.writeInt(fp_bandwidth)
        parcel.writeLong(request_ts)
        parcel.writeLong(response_ts)
        parcel.writeLong(video_id)
        parcel.writeString(video_url)
        parcel.writeInt(resp_code)
        parcel.writeInt(success)
        parcel.writeString(video_codec_format)
        parcel.writeString(audio_codec_format)
        parcel.writeString(error_info)
        parcel.writeString(host)
        parcel.writeString(connect_ip)
        parcel.writeString(cdn_ips)
        parcel.writeLong(ct)
    }

    /**
     * Timestamps, sizes, bandwidth and video_id are added only when greater than zero, so 0 or a
     * negative value drops the key entirely.
     */
    fun toJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        if (this.call_ts > 0) {
            jsonObject.put("call_ts", this.call_ts)
        }
        if (this.dns_ts > 0) {
            jsonObject.put("dns_ts", this.dns_ts)
        }
        if (this.connect_ts > 0) {
            jsonObject.put("connect_ts", this.connect_ts)
        }
        if (this.handshake_ts > 0) {
            jsonObject.put("handshake_ts", this.handshake_ts)
        }
        if (this.first_response_body_ts > 0) {
            jsonObject.put("first_response_body_ts", this.first_response_body_ts)
        }
        if (this.first_package_size > 0) {
            jsonObject.put("first_package_size", this.first_package_size)
        }
        if (this.fp_bandwidth > 0) {
            jsonObject.put("fp_bandwidth", this.fp_bandwidth)
        }
        if (this.request_ts > 0) {
            jsonObject.put("request_ts", this.request_ts)
        }
        if (this.response_ts > 0) {
            jsonObject.put("response_ts", this.response_ts)
        }
        if (this.video_id > 0) {
            jsonObject.put("video_id", this.video_id)
        }
        // Empty strings are skipped the same way zero numbers are.
        if (this.video_url.isNotEmpty()) {
            jsonObject.put("video_url", this.video_url)
        }
        // resp_code and success are always present, even when 0, so a failed request still reports
        // its status.
        jsonObject.put("resp_code", this.resp_code)
        jsonObject.put("success", this.success)
        if (this.video_codec_format.isNotEmpty()) {
            jsonObject.put("video_codec_format", this.video_codec_format)
        }
        if (this.audio_codec_format.isNotEmpty()) {
            jsonObject.put("audio_codec_format", this.audio_codec_format)
        }
        if (this.error_info.isNotEmpty()) {
            jsonObject.put("error_info", this.error_info)
        }
        // host is dropped when null or empty, unlike connect_ip below, which is dropped only when
        // null and so may be sent as "".
        if (!this.host.isNullOrEmpty()) {
            jsonObject.put("host", this.host)
        }
        // cdn_ips holds JSON array text, for example ["a","b"] becomes a two-element array; text
        // that is not a valid array makes the JSONArray constructor throw JSONException out of
        // this method.
        if (this.cdn_ips != null) {
            jsonObject.put("cdn_ips", JSONArray(this.cdn_ips))
        }
        if (this.connect_ip != null) {
            jsonObject.put("connect_ip", this.connect_ip)
        }
        // ct is written unconditionally, including 0.
        jsonObject.put("ct", ct)
        return jsonObject
    }

}
