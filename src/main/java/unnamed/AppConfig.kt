package unnamed

import android.content.SharedPreferences
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.MamaSharedPreferences
import org.json.JSONObject

/**
 * The parts of the server's config that screens read: the version update on offer and the
 * pregnancy length used by the stage pickers. MamaConfig hands them in; they are kept in the
 * Config preferences so that they hold across starts.
 */
object AppConfig {

	class UpdateInfo(val title: String?, val content: String?, val downloadUrl: String?, val imageUrl: String?)

	var updateInfo: UpdateInfo? = null
		private set

	fun getPreferences(): SharedPreferences = Mama.getPreferences(MamaSharedPreferences.Config.name)

	fun setVersionUpdate(json: JSONObject?) {
		getPreferences().edit().putString(KEY_VERSION_UPDATE, json?.toString()).apply()
		updateInfo = json?.let {
			UpdateInfo(it.optString("title"), it.optString("content"), it.optString("download_url"), it.optString("image_url"))
		}
	}

	fun setModifyStage(json: JSONObject?) {
		getPreferences().edit().putInt(KEY_PREGNANCY_DAYS, json?.optInt("pregnancy_days", DEFAULT_PREGNANCY_DAYS)
			?: DEFAULT_PREGNANCY_DAYS).apply()
	}

	fun updateFromConfig(json: JSONObject) {
		getPreferences().edit().putLong(KEY_CONFIG_TIME, System.currentTimeMillis()).apply()
	}

	/**
	 * Reads the update on offer back from the preferences.
	 */
	fun load() {
		setVersionUpdate(JsonMapper.parse(getPreferences().getString(KEY_VERSION_UPDATE, null)))
	}

	/**
	 * Asks the server for the config again, after a change that it depends on.
	 */
	fun refresh() {
		MamaConfig.init(null)
	}

	fun pregnancyDays(): Long = getPreferences().getInt(KEY_PREGNANCY_DAYS, DEFAULT_PREGNANCY_DAYS).toLong()

	/**
	 * True while an update with a download address is on offer, seen or not.
	 */
	fun hasNewVersion(): Boolean {
		if (updateInfo == null) {
			load()
		}
		return !updateInfo?.downloadUrl.isNullOrEmpty()
	}

	/**
	 * True once the update on offer has been marked seen; only its red dot goes by this.
	 */
	fun isUpdateSeen(): Boolean = hasNewVersion() && updateInfo?.downloadUrl == getPreferences().getString(KEY_UPDATE_SEEN, null)

	fun markUpdateSeen() {
		getPreferences().edit().putString(KEY_UPDATE_SEEN, updateInfo?.downloadUrl).apply()
	}

	private const val KEY_VERSION_UPDATE = "key_version_update"
	private const val KEY_PREGNANCY_DAYS = "key_pregnancy_days"
	private const val KEY_CONFIG_TIME = "key_config_time"
	private const val KEY_UPDATE_SEEN = "key_update_seen"
	private const val DEFAULT_PREGNANCY_DAYS = 280
}
