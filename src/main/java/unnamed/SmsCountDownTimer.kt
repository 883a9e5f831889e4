package unnamed

import android.os.CountDownTimer
import android.widget.TextView

/**
 * The wait between SMS code requests, counted down on the send button: once bound with [bindTo],
 * the button shows the seconds left ("59s") while the timer runs and its own text again when it
 * ends or is reset. [onCountdownFinished] runs when the wait is over.
 */
abstract class SmsCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L) {

    private var button: TextView? = null
    private var buttonText: CharSequence? = null

    abstract fun onCountdownFinished()

    /** Shows the countdown on [button]; its current text is what it shows again afterwards. */
    fun bindTo(button: TextView) {
        this.button = button
        buttonText = button.text
    }

    override fun onTick(millisUntilFinished: Long) {
        button?.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        restoreText()
        onCountdownFinished()
    }

    /** Stops the countdown and gives the button its own text back. */
    fun reset() {
        cancel()
        restoreText()
    }

    private fun restoreText() {
        button?.let { it.text = buttonText }
    }
}
