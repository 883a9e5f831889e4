package unnamed

import android.content.Context
import java.util.UUID

/** A random id made on first use and kept in the app's preferences: one per installation. */
class UniqIdHelper private constructor() {

    @Synchronized
    fun getUniqId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY, id).apply()
        return id
    }

    companion object {
        private const val PREFS = "uniq_id"
        private const val KEY = "uniq_id"
        @get:JvmName("sharedInstance")
        private val instance by lazy { UniqIdHelper() }

        @JvmStatic
        fun getInstance(): UniqIdHelper = instance
    }
}
