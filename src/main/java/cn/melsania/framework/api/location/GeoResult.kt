package cn.melsania.framework.api.location

/**
 * One location or reverse-geocode result: the 13 fields MamaGeoResult.fromGeoResult copies. An
 * errorCode of 0 means the lookup succeeded (LocationSelectDialog checks it).
 */
class GeoResult(
    var address: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var province: String? = null,
    var country: String? = null,
    var city: String? = null,
    var cityCode: String? = null,
    var district: String? = null,
    var adCode: String? = null,
    var locationDetail: String? = null,
    var poiId: String? = null,
    var errorCode: Int = 0,
    var errorInfo: String? = null
)
