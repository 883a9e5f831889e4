package unnamed

import android.content.Context

/**
 * Whether crash collection is on for this install: on unless the "frodo" preferences turn it off.
 */
object CrashConfig {
    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences("frodo", Context.MODE_PRIVATE).getBoolean("crash_enabled", true)
}
