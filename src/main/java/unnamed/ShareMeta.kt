package unnamed

/**
 * The registration of the app with a share platform: the app id that platform's SDK is registered
 * under, and the mini program user name WeChat shares of mini program pages go to.
 */
class ShareMeta(val appId: String, val userName: String? = null)
