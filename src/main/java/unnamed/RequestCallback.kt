package unnamed

/**
 * The outcome of a background request such as MamaConfig.init: onComplete after it succeeded,
 * onError with the failure otherwise.
 */
interface RequestCallback {
    fun onError(e: Throwable)

    fun onComplete(success: Boolean)
}
