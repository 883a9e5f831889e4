package unnamed

/**
 * Told how each config refresh of NetworkRefresher ended.
 */
interface NetworkObserver {
    fun onSuccess()

    fun onFailure()
}
