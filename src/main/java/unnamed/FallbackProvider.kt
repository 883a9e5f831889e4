/*
 * Hands back the DownloadPathHelper singleton itself each time it is called.
 */
package unnamed

object FallbackProvider {
    fun getFallback(): DownloadPathHelper {
        return DownloadPathHelper
    }
}
