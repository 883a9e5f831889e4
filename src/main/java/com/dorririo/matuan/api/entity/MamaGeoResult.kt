/*
 * Keeps an address with latitude, longitude, province, city and city code, mapped by Gson and
 * carried through a Parcel in that order. fromGeoResult copies a GeoResult into a new instance.
 * The six mapped fields and locationDetail are stored, while the country, district, ad code, poi
 * id and error setters take their values and drop them.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import cn.melsania.framework.api.location.GeoResult
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MamaGeoResult(
    @SerializedName("detail") var address: String? = null,
    @SerializedName("lat") var latitude: Double = 0.0,
    @SerializedName("lon") var longitude: Double = 0.0,
    @SerializedName("province") var province: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("city_code") var cityCode: String? = null
) : Parcelable {
    /**
     * Set by fromGeoResult, but never parceled, so a parceled copy loses it.
     */
    @Expose(serialize = false, deserialize = false)
    var locationDetail: String? = null


    // The following values are accepted but not stored.
    fun setCountry(country: String?) {
    }

    fun setDistrict(district: String?) {}

    fun setAdCode(adCode: String?) {}

    fun setPoiId(poiId: String?) {}

    fun setErrorCode(errorCode: Int) {}

    fun setErrorInfo(error: String?) {}

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the six constructor fields; the creator passes them back by position, so
     * reordering either side swaps values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(cityCode)
    }

    companion object FACTORY {
        @JvmField
        val CREATOR: Parcelable.Creator<MamaGeoResult> = MamaGeoResultCreator()

        /**
         * Starts from defaults (null strings, 0.0 coordinates) and overwrites each stored field,
         * so the stored values mirror the GeoResult, nulls included.
         */
        fun fromGeoResult(geoResult: GeoResult): MamaGeoResult {
            val result = MamaGeoResult()
            result.address = geoResult.address
            result.latitude = geoResult.latitude
            result.longitude = geoResult.longitude
            result.province = geoResult.province
            // This setter and the district, ad code, poi id and error setters below are empty, so
            // those values never reach the result.
            result.setCountry(geoResult.country)
            result.city = geoResult.city
            result.cityCode = geoResult.cityCode
            result.setDistrict(geoResult.district)
            result.setAdCode(geoResult.adCode)
            result.locationDetail = geoResult.locationDetail
            result.setPoiId(geoResult.poiId)
            result.setErrorCode(geoResult.errorCode)
            result.setErrorInfo(geoResult.errorInfo)
            return result
        }
    }

    class MamaGeoResultCreator : Parcelable.Creator<MamaGeoResult> {
        override fun newArray(size: Int): Array<MamaGeoResult?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): MamaGeoResult {
            return MamaGeoResult(
                parcel.readString(),
                parcel.readDouble(), parcel.readDouble(), parcel.readString(),
                parcel.readString(), parcel.readString()
            )
        }

    }
}
