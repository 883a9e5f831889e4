package unnamed

/**
 * The outcome of a sign-in such as AuthManager.guestLogin: onSuccess once the session is stored,
 * onError with the failure otherwise.
 */
interface LoginListener {
    fun onSuccess()

    fun onError(throwable: Throwable)
}
