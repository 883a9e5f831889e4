/*
 * Replaces each run of five dollar signs in a URL with the string inapp_domain from
 * MamaConfig.localConfig, or a fixed default host when there is no config or no string; other URLs
 * return unchanged.
 */
package unnamed

import com.dorririo.matuan.MamaConfig

object DomainUrlResolver {

    fun resolve(url: String): String {
        var urlStr = url
        if (urlStr.contains("\$\$\$\$\$")) {
            val domain = if (MamaConfig.localConfig == null) {
                null
            } else {
                MamaConfig.localConfig!!.opt("inapp_domain")?.takeIf { it is String } as String?
            } ?: "web.sample.example"

            urlStr = urlStr.replace("\$\$\$\$\$", domain)

        }

        return urlStr
    }

}
