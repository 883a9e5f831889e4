/*
 * Keeps the current member both as JSON in shared preferences and as an in-memory cache. getMember
 * fills the cache from preferences the first time a stored member is found, and getUserId builds
 * on it, returning 0 when there is none. setMember writes both the cache and preferences,
 * saveMember writes the cache back to preferences, and clear empties both.
 */
package unnamed

import android.content.SharedPreferences
import android.text.TextUtils

import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.api.entity.Member

object AccountHolder {

    private var cachedMember: Member? = null
    /**
     * Looked up again on each access rather than held.
     */
    val prefs: SharedPreferences
        get() {
            return Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name)
        }

    @Synchronized
    fun getMember(): Member? {
        if (cachedMember == null) {
            val member = loadFromPrefs(KEY_PROFILE, Member::class.java)
            // A stored member whose id is 0 or below is not cached, so the next call reads
            // preferences again.
            if (member != null && member.id > 0) {
                cachedMember = member
                XlogHelper.logDebug("MamaUsage", member.toJson())
            } else {
                XlogHelper.logDebug("MamaUsage", cachedMember.toJson())
            }
        }

        return cachedMember
    }

    @JvmStatic
    fun getUserId(): Long {
        if (getMember() != null) {
            return getMember()!!.id
        }
        return 0
    }

    /**
     * A missing or empty value returns null, and so does any failure while reading or parsing,
     * after its stack trace is printed.
     */
    fun <T> loadFromPrefs(key: String, cls: Class<T>): T? {
        try {
            val json = prefs.getString(key, null)
            if (!TextUtils.isEmpty(json)) {
                return json.fromJson(cls)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return null
    }


    fun setMember(member: Member) {
        cachedMember = member
        XlogHelper.logDebug("MamaUsage", member.toJson())
        prefs.edit().putString(KEY_PROFILE, member.toJson()).apply()
    }

    fun saveMember() {
        prefs.edit().putString(KEY_PROFILE, cachedMember.toJson()).apply()
    }

    fun clear() {
        cachedMember = null
        XlogHelper.logDebug("MamaUsage", "clearProfile")
        prefs.edit().remove(KEY_PROFILE).apply()
    }

    private const val KEY_PROFILE = "key_xc_profile"
}
