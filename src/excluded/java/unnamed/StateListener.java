/*
 * Listener notified of state changes with a play-when-ready flag, and of results.
 */
package unnamed;

public interface StateListener {

    void onStateChanged(int previousState, boolean playWhenReady);

    void onResult(StateEvent event);
}
