package unnamed

/**
 * The signed-in user's session. current() is the live one; clear(session) ends it when the user
 * logs out or the server reports the login gone (error 100): the stored member is forgotten, and
 * the next current() is a new one.
 */
object SessionManager {

    class Session internal constructor()

    @Volatile
    private var session = Session()

    fun current(): Session = session

    /** Ends session if it is still the live one; an already ended session is left alone. */
    @Synchronized
    fun clear(session: Session) {
        if (session === this.session) {
            AccountHolder.clear()
            this.session = Session()
        }
    }
}
