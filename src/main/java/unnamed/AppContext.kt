/*
 * Holds one Context set by init; getString before init throws
 * UninitializedPropertyAccessException.
 */
package unnamed

import android.content.Context

object AppContext {
    lateinit var appContext: Context

    fun getString(id: Int): String = appContext.getString(id)

    fun init(application: Context) {
        appContext = application
    }
}
