/*
 * Singleton that turns user actions into tracking events. Each method builds a HashMap of
 * attributes and passes it to EventTracker.track, along with fixed action, section and element
 * names and a from/current page pair. Most methods first log the map with Logger.i under the tag
 * "report_data". The three fields are state shared between calls: setPageInfo writes them, and
 * reportLoginExpose and reportLoginFailure read them. So a login flow should call setPageInfo
 * before those two methods. The other methods take their page names as arguments or use the fixed
 * value "other".
 */
package unnamed

import com.dorririo.matuan.ui.tabs.Tab
import java.util.HashMap

object ReportTracker {

  @JvmField
  var reportMode = ""
  @JvmField
  var fromPage = "other"
  @JvmField
  var curPage = "other"

  /**
   * Stores the mode and page pair for later use by reportLoginExpose and reportLoginFailure.
   * Calling it again overwrites all three values.
   */
  fun setPageInfo(mode: String, from: String, cur: String) {
    reportMode = mode
    fromPage = from
    curPage = cur
  }

  fun reportTabClick(id: Long) {
    // The post tab sends no event: a matching id returns before any map is built or logged. Any
    // other id that is not listed below is reported as "other".
    if (id == Tab.TabId.TabPost.id) return
    val map =
      HashMap<String, Any>().apply {
        this["name"] =
            when (id) {
              Tab.TabId.TabIndex.id -> "index"
              Tab.TabId.TabBible.id -> "tuan"
              Tab.TabId.TabMessage.id -> "msg"
              Tab.TabId.TabProfile.id -> "profile"
              else -> "other"
            }
      }
    Logger.i("report_data", map)
    EventTracker.track("click", "tab", "app", "main", "main", map)
  }

  /**
   * Uses the page names passed in rather than the stored ones, so setPageInfo has no effect here.
   * The source value goes under the key "from".
   */
  fun reportLoginClick(source: String, mode: String, fromPage: String, curPage: String) {
    val map =
    HashMap<String, Any>().apply {
      this["from"] = source
      this["mode"] = mode
    }
    Logger.i("report_data", map)
    EventTracker.track("click", "login", "loginbutton", fromPage, curPage, map)
  }

  /**
   * Reads the stored reportMode, fromPage and curPage. Unlike most methods here, it tracks without
   * logging first.
   */
  fun reportLoginExpose(newUser: Int) {
    EventTracker.track("expose", "login", "loginbutton",
        fromPage, curPage,
      HashMap<String, Any>().apply {
        this["mode"] = reportMode
        this["new_user"] = newUser
      })
  }

  /**
   * The reason and error_msg keys are added only when the text is non-empty. For example, reason
   * "timeout" with an empty errorMessage sends {success=false, mode, reason=timeout}.
   */
  fun reportLoginRequest(success: Boolean, mode: String, reason: String,
      errorMessage: String, fromPage: String, curPage: String) {
    val map =
      HashMap<String, Any>().apply {
        this["success"] = success
        this["mode"] = mode
        if (reason.isNotEmpty()) this["reason"] = reason
        if (errorMessage.isNotEmpty()) this["error_msg"] = errorMessage
      }
    Logger.i("report_data", map)
    EventTracker.track("request", "login", "loginbutton", fromPage, curPage, map)
  }

  /**
   * Shortcut for a failed request. The mode and page pair come from the values stored by
   * setPageInfo.
   */
  fun reportLoginFailure(reason : String, errorMessage : String) {
    reportLoginRequest(false, reportMode, reason, errorMessage, fromPage, curPage)
  }


  /**
   * Sends an empty attribute map, so only the page pair tells calls apart.
   */
  fun reportVerifyCodeClick(fromPage: String, curPage: String) {
    val map = HashMap<String, Any>()
    Logger.i("report_data", map)
    EventTracker.track("click", "login", "verifycodebutton", fromPage, curPage, map)
  }

  /**
   * The tracked event always uses "other" for both pages, whatever the from value is. The from
   * value travels only inside the map.
   */
  fun reportLocationExpose(isSystem: Boolean, from : String) {
    val map =
      HashMap<String, Any>().apply {
        this["isSystem"] = isSystem
        this["from"] = from
      }
    Logger.i("report_data", map.toString() + " _")
    EventTracker.track("expose", "post", "location", "other", "other", map)
  }

  /**
   * Sends result, isSystem and the caller's from value. The page names are fixed to "other".
   */
  fun reportLocationClick(isSystem: Boolean, result: String, from: String) {
    val map =
      HashMap<String, Any>().apply {
        this["result"] = result
        this["isSystem"] = isSystem
        this["from"] = "publish"
        this["from"] = from
      }
    Logger.i("report_data", map.toString() + "——__")
    EventTracker.track("click", "post", "location", "other", "other", map)
  }

  /**
   * The date-dialog expose and click events both use the profile section. The click adds result
   * next to mode.
   */
  fun reportDateDialogExpose(mode: String) {
    val map =
      HashMap<String, Any>().apply {
        this["mode"] = mode
      }
    Logger.i("report_data", map.toString() + "——__")
    EventTracker.track("expose", "profile", "datedialog", "other", "other", map)
  }

  fun reportDateDialogClick(mode: String, result: String) {
    val map =
      HashMap<String, Any>().apply {
        this["mode"] = mode
        this["result"] = result
      }
    Logger.i("report_data", map.toString() + "——__")
    EventTracker.track("click", "profile", "datedialog", "other", "other", map)

  }


  /**
   * Carries no attributes; the page pair is all that tells one call from another.
   */
  fun reportPostLikeExpose(frompage: String, curPage: String) {
    val map = HashMap<String, Any>()
    Logger.i("report_data", map.toString() + " __" + frompage + " +" + curPage)
    EventTracker.track("expose", "post", "attlikepanel", frompage, curPage, map)
  }

  /**
   * type and c_type are constants, so every call reports a single text send.
   */
  fun reportSendClick(frompage: String, curPage: String) {
    val map = HashMap<String, Any>().apply {
      this["type"] = "single"
      this["c_type"] = "txt"
    }
    Logger.i("report_data", map.toString() + " __" + frompage + " +" + curPage)
    EventTracker.track("click", "message", "sendbutton", frompage, curPage, map)
  }

  fun reportNotifyCollect(type : String) {
    val map = HashMap<String, Any>().apply {
      this["type"] = type
    }
    Logger.i("report_data", map.toString() + " ")
    EventTracker.track("click", "message", "notifycollect", "other", "other", map)
  }

  /**
   * Tracks with an empty map and writes no log line.
   */
  fun reportMarkButtonClick(from : String, current: String) {
    EventTracker.track("click", "profile", "markbutton", from, current, HashMap<String, Any>())
  }

  /**
   * A null from or current becomes "other" in the tracked event. The log line still shows it as
   * null, because string concatenation turns null into that text.
   */
  fun reportShrinkClick(shrink : Boolean, pid : Long, from : String?, current : String?) {
    val map = HashMap<String,Any>()
    map["shrink"] = shrink
    map["pid"] = pid
    Logger.i("report_data", map.toString() + "_" + from + "__" + current)
    EventTracker.track("click", "post", "shrinkbutton", from
        ?: "other", current ?: "other", map)
  }

  /**
   * The three verify events send empty maps and log fixed text instead of the map.
   */
  fun reportFaceVerifyExpose() {
    val map = HashMap<String, Any>()
    Logger.i("report_data", "reportFaceVerifyExpose——__")
    EventTracker.track("expose", "verify", "verifybutton", "other", "other", map)
  }

  fun reportFaceVerifyClick() {
    val map = HashMap<String, Any>()
    Logger.i("report_data", "reportFaceVerifyClick——__")
    EventTracker.track("click", "verify", "verifybutton", "other", "other", map)
  }

  fun reportFaceVerifyBack() {
    val map = HashMap<String, Any>()
    Logger.i("report_data", "reportFaceVerifyBack——__")
    EventTracker.track("click", "verify", "backbutton", "other", "other", map)
  }

  fun reportFaceVerifyAlert(type: String, result: String) {
    val map = HashMap<String, Any>()
    map["type"] = type
    map["result"] = result
    Logger.i("report_data", "reportFaceVerifyAlert—" + map)
    EventTracker.track("click", "verify", "alertfacedialog", "other", "other", map)
  }

  /**
   * Optional attributes are added only when given. A null errorReason and an errorCode of 0 are
   * left out, so reportPublishError("fail") sends just {result=fail}.
   */
  fun reportPublishError(result: String, errorReason: String? = null, errorCode: Int = 0) {

    val map = HashMap<String, Any>()
    errorReason?.let {
      map["error_reason"] = errorReason
    }
    if (errorCode != 0) {
      map["error_code"] = errorCode
    }
    map["result"] = result
    Logger.i("report_data", "reportFaceVerifyAlert—" + map)
    EventTracker.track("request", "publish", "post", "other", "other", map)
  }

  /**
   * 通知
   */
  fun reportNotifyClick(type: Int, subType: Int, pid: Long, rid: Long = 0) {
    val map = HashMap<String, Any>()
    map["type"] = type
    map["stype"] = subType
    map["pid"] = pid
    // An rid of 0, which is the default, counts as absent. In that case only type, stype and pid
    // are sent.
    if (rid != 0L) {
      map["rid"] = rid
    }
    Logger.i("report_data", "$map _")
    EventTracker.track("click", "message", "notify", "other", "other", map)
  }


  /**
   * Push-dialog events use the app section. The click adds the chosen type next to mode.
   */
  fun reportPushDialogClick(mode: String, type: String) {
    val map = HashMap<String, Any>()
    map["mode"] = mode
    map["type"] = type
    Logger.i("report_data", "$map")
    EventTracker.track("click", "app", "openpushdialog", "other", "other", map)
  }

  fun reportPushDialogExpose(mode: String) {
    val map = HashMap<String, Any>()
    map["mode"] = mode
    Logger.i("report_data", "$map")
    EventTracker.track("expose", "app", "openpushdialog", "other", "other", map)
  }

  fun reportEmpty() {
    val map = HashMap<String, Any>()
  }
}
