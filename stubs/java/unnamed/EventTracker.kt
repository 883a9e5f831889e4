// Stand-in for the analytics SDK that takes the app's events (PostReporter, ReportTracker,
// PlayReporter, LaunchReporter). Its analytics service is not part of this project: each event,
// as its action (click, expose, fill, render, view, open …), area, element, the page it came from,
// the current page and its extra fields, goes to the log under the tag "event_track".
package unnamed

object EventTracker {

    @JvmStatic
    fun track(action: String, area: String, element: String, fromPage: String, curPage: String, extra: Map<String, Any>) {
        Logger.i("event_track", "$action $area $element from=$fromPage cur=$curPage $extra")
    }
}
