/*
 * Both methods always throw NullPointerException; neither returns normally.
 */
package unnamed

class SessionController {
    fun start() {
        throw NullPointerException()
    }

    fun stop() {
        var y: String? = null
        y!!.length
    }
}
