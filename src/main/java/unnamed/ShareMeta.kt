package unnamed

/**
 * The registration of the app with a share platform: the app id that platform's SDK is registered
 * under.
 */
class ShareMeta(val appId: String)
