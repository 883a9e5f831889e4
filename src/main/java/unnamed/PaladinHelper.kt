package unnamed

import android.content.Context

/**
 * Runs a remote operation the monitoring server sent (its "opid"); operations this build does
 * not know are logged and skipped.
 */
object PaladinHelper {
    suspend fun dispatch(context: Context, opId: String) {
        Logger.d("Insight", "paladin op $opId for ${context.packageName} is not supported")
    }
}
