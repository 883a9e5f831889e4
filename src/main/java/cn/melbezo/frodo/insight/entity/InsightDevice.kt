/*
 * Holds a snapshot of app and device details as one Moshi-serialisable value, with each property
 * written under a snake_case JSON key. Most keys match their property names, but the property
 * appVersionCode is stored under "version_code", so renaming it does not change the JSON.
 */
package cn.melbezo.frodo.insight.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi code generation builds the adapter for this class. Every property is non-null and has no
 * default, so decoding JSON with any key missing or null throws JsonDataException.
 */
@JsonClass(generateAdapter = true)
data class InsightDevice(
    @Json(name = "app_name")
    val app_name: String,
    @Json(name = "version_name")
    val version_name: String,
    @Json(name = "version_code")
    val appVersionCode: Long,
    @Json(name = "sdk_version")
    val sdk_version: String,
    // 时区
    @Json(name = "time_zone")
    val time_zone: String,
    // 系统
    @Json(name = "os")
    val os: String,
    // 系统API
    @Json(name = "os_api")
    val os_api: Int,
    // 分辨率
    @Json(name = "resolution")
    val resolution: String,
    // 语言
    @Json(name = "language")
    val language: String,
    // 密度
    @Json(name = "dpi")
    val dpi: String,
    // cpu架构
    @Json(name = "cpu_abi")
    val cpu_abi: String,
    // os版本
    @Json(name = "rom_version")
    val rom_version: String,
    // 制造商
    @Json(name = "manufacturer")
    val manufacturer: String,
    // 品牌
    @Json(name = "brand")
    val brand: String,
    // 型号
    @Json(name = "model")
    val model: String,
    // 密度值
    @Json(name = "density_dpi")
    val density_dpi: Int,
    // 字体缩放比例
    @Json(name = "font_scale")
    val font_scale: Int,
    // 键盘
    @Json(name = "keyboard")
    val keyboard: Int,
    // 宽色域
    @Json(name = "wide_color_gamut")
    val wide_color_gamut: Int,
    // 屏幕HDR
    @Json(name = "screen_hdr")
    val screen_hdr: Int
)
