package unnamed

/**
 * An app package to download: the app's name, the version (update title) and where it is
 * served. The file is saved as "name-version.apk".
 */
class ApkInfo(val name: String, val version: String, val url: String) {
    val fileName: String
        get() = "$name-$version.apk"
}
