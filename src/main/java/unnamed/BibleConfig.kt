package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The bible page's configuration (`/bible/config`): the pregnancy card or the banner, the rank
 * strip, the tag pages shown in the tag row, the tag groups of the tag dialog and which group it
 * opens on.
 */
class BibleConfig(
    @SerializedName("pregnancy_tips") val pregnancyTips: PregnancyTips? = null,
    @SerializedName("rank_info") val rankInfo: RankInfo? = null,
    @SerializedName("banner_bg") val bannerBg: BannerBg? = null,
    @SerializedName("pages") val pages: List<TagModel>? = null,
    @SerializedName("tag_groups") val tagGroups: List<Section>? = null,
    @SerializedName("default_tag_index") val defaultTagIndex: Int = 0
)
