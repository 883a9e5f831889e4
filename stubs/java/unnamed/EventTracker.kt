package unnamed

/**
 * The app's analytics sink: one event as its action (click, expose, fill, render, view, open …),
 * area, element, the page it came from, the current page and its extra fields. The app has no
 * analytics endpoint here, so events go to the log under the tag "event_track".
 */
object EventTracker {

    @JvmStatic
    fun track(action: String, area: String, element: String, fromPage: String, curPage: String, extra: Map<String, Any>) {
        Logger.i("event_track", "$action $area $element from=$fromPage cur=$curPage $extra")
    }
}
