// Stand-in for DSBridge's CompletionHandler (com.github.wendux:DSBridge-Android, not on Maven
// Central): how an asynchronous JavaScript API method answers the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /** Sends the final result to the page's callback and ends the call. */
    void complete(T retValue);

    /** Sends an intermediate result to the page's callback; the call stays open. */
    void setProgressData(T value);
}
