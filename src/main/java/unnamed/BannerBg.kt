package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The bible page's banner: its image and where a tap leads (link type and url).
 */
class BannerBg(
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("link_type") val linkType: String? = null,
    @SerializedName("link_url") val linkUrl: String? = null
)
