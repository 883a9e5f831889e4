package unnamed;

/**
 * A task that can be started once and reports completion to callbacks.
 */
public interface Starter {

  /**
   * Registers a callback for when this task finishes.
   */
  Starter addCallback(Callback callback);

  /**
   * Start the task.
   */
  void start();

  interface Callback {

    /**
     * Operations on complete of a task.
     */
    void onComplete();
  }
}
