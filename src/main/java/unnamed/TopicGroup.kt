/*
 * Gson-mapped group with a name, an icon string and a list of topics; all three are nullable and
 * default to null.
 */
package unnamed

import com.dorririo.matuan.api.entity.Topic
import com.google.gson.annotations.SerializedName

open class TopicGroup(@SerializedName("name") val name: String? = null, @SerializedName("icon") val icon: String? = null, @SerializedName("topics") val topics: List<Topic>? = null)
