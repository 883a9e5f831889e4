/*
 * Builds analytics payloads for post and comment clicks, detail views, exposures, fills and
 * renders, logs each through Logger.i, and hands it to EventTracker.track with an event name, two
 * category strings, a source page and a current page. Each method starts a fresh HashMap holding
 * at least the post id. The expose, fill and render variants also merge an optional HashMap of
 * extra fields, pulling out from_page and cur_page as the page arguments. The object keeps no
 * state between calls.
 */
package unnamed

import java.util.HashMap
import unnamed.Logger.i

object PostReporter {

    /**
     * Reports a click with only the post id in the payload; a null fromPage or cur_page becomes
     * "other".
     */
    fun reportClick(postId:Long,fromPage:String?,cur_page:String?){
        var map = HashMap<String, Any>()
                map.put("pid", postId)
        i("report_data", "postId ${postId} +fromPage ${fromPage} +curpage ${cur_page}")
        EventTracker.track("click", "post", "comment",fromPage ?: "other",cur_page?: "other",map)
    }

    /**
     * Reports a post detail view; remain_time_ms is et minus st, so st=1000 and et=4500 give 3500,
     * and it is negative if et precedes st. The current page is always "postdetail" and a null
     * fromPage becomes "other".
     */
    fun reportPostDetailView(st: Long, et: Long, postId:Long,tid:Long,fromPage: String?) {
        val map = HashMap<String, Any>()

            map.put("st", st)
            map.put("et", et)
            map.put("tid", tid)
            map.put("pid", postId)
            map.put("remain_time_ms", et - st)
            i("report_data", map)
            i("report_data", "fromPage ${fromPage}")
        EventTracker.track("view", "post", "post",fromPage ?:"other","postdetail", map)
    }

    /**
     * Reports a post exposure stamped with the current wall-clock time as expose_t.
     */
    fun reportPostExpose(postId: Long, duration: Long, extra: Any?) {
        var map = HashMap<String, Any>()
        map.put("duration", duration)
        map.put("pid", postId)
        map.put("expose_t", System.currentTimeMillis())
        var fromPage = ""
        var cur_page = ""
        // Only a HashMap extra is read; any other type, null included, leaves both pages empty.
        // Entries whose key or value prints as empty are dropped, from_page and cur_page become
        // the page arguments, and everything else joins the payload, replacing duration, pid or
        // expose_t on a matching key. Example: from_page=feed, cur_page=home, tid=5 gives pages
        // feed and home and adds tid=5.
        if(extra is HashMap<*,*>){
            extra.entries.forEach {
                if(it.key.toString().isNotEmpty() && it.value.toString().isNotEmpty()){
                    if(it.key.toString() == "cur_page"){
                        cur_page = it.value.toString()
                    }else if( it.key.toString() == "from_page"){
                        fromPage = it.value.toString()
                    }else{
                        map.put(it.key.toString(), it.value)
                    }

                }
            }
        }

        i("reportPostExpose", map.toString() + "frompage" + fromPage + "cur_page" + cur_page)
        // An empty fromPage is sent as "other", while an empty cur_page is sent as an empty
        // string.
        EventTracker.track("expose", "post", "post",  fromPage.ifEmpty { "other" }, cur_page, map)
    }


    /**
     * Reports a post fill using the caller's expose_t rather than the current time, and carries no
     * duration.
     */
    fun reportPostFill(postId: Long, expose_t: Long, extra: Any?) {
        var map = HashMap<String, Any>()
        map.put("pid", postId)
        map.put("expose_t", expose_t)
        var fromPage = ""
        var cur_page = ""
        if(extra is HashMap<*,*>){
            extra.entries.forEach {
                if(it.key.toString().isNotEmpty() && it.value.toString().isNotEmpty()){
                    if(it.key.toString() == "cur_page"){
                        cur_page = it.value.toString()
                    }else if( it.key.toString() == "from_page"){
                        fromPage = it.value.toString()
                    }else{
                        map.put(it.key.toString(), it.value)
                    }

                }

            }
        }
        i("reportPostExpose", map.toString() + "frompage" + fromPage + "cur_page" + cur_page)
        // A missing from_page reaches track as an empty string here, not as "other".
        EventTracker.track("fill", "post", "post",  fromPage ?:"other", cur_page , map)
    }

    /**
     * Reports a post render with duration and the current time as expose_t; extras merge as in
     * reportPostExpose, and a missing from_page is sent as an empty string.
     */
    fun reportPostRender(postId: Long, duration: Long, extra: Any?) {
        var map = HashMap<String, Any>()
        map.put("duration", duration)
        map.put("pid", postId)
        map.put("expose_t", System.currentTimeMillis())
        var fromPage = ""
        var cur_page = ""
        if(extra is HashMap<*,*>){
            extra.entries.forEach {
                if(it.key.toString().isNotEmpty() && it.value.toString().isNotEmpty()){
                    if(it.key.toString() == "cur_page"){
                        cur_page = it.value.toString()
                    }else if( it.key.toString() == "from_page"){
                        fromPage = it.value.toString()
                    }else{
                        map.put(it.key.toString(), it.value)
                    }

                }
            }
        }

        i("reportPostExpose", map.toString() + "frompage" + fromPage + "cur_page" + cur_page)
        EventTracker.track("render", "post", "post",  fromPage ?:"other", cur_page , map)
    }

    /**
     * Reports a comment exposure, adding rid next to pid; extras merge the same way, the log goes
     * under report_review, and a missing from_page is sent as an empty string.
     */
    fun reportCommentExpose(postId: Long,rid:Long,duration: Long, extra: Any?) {
        var map = HashMap<String, Any>()
        map.put("duration", duration)
        map.put("pid", postId)
        map.put("rid", rid)
        map.put("expose_t", System.currentTimeMillis())
        var fromPage = ""
        var cur_page = ""
        if(extra is HashMap<*,*>){
            extra.entries.forEach {
                if(it.key.toString().isNotEmpty() && it.value.toString().isNotEmpty()){
                    if(it.key.toString() == "cur_page"){
                        cur_page = it.value.toString()
                    }else if( it.key.toString() == "from_page"){
                        fromPage = it.value.toString()
                    }else{
                        map.put(it.key.toString(), it.value)
                    }

                }
            }
        }

        i("report_review", "Expose== "+map.toString() + " ___frompage_" + fromPage + "__cur_" + cur_page)
        EventTracker.track("expose", "comment", "comment",  fromPage ?: "other", cur_page , map)
    }

    /**
     * Comment counterpart of reportPostFill: takes expose_t from the caller, adds rid, and sends a
     * missing from_page as an empty string.
     */
    fun reportCommentFill(postId: Long, rid: Long,expose_t: Long, extra: Any?) {
        var map = HashMap<String, Any>()
        map.put("pid", postId)
        map.put("rid", rid)
        map.put("expose_t", expose_t)
        var fromPage = ""
        var cur_page = ""
        if(extra is HashMap<*,*>){
            extra.entries.forEach {
                if(it.key.toString().isNotEmpty()&& it.value.toString().isNotEmpty()){
                    if(it.key.toString() == "cur_page"){
                        cur_page = it.value.toString()
                    }else if( it.key.toString() == "from_page"){
                        fromPage = it.value.toString()
                    }else{
                        map.put(it.key.toString(), it.value)
                    }
                }

            }
        }
        i("report_review", "fill== "+map.toString() + " ___frompage_" + fromPage + "__cur_" + cur_page)
        EventTracker.track("fill", "comment", "comment", fromPage ?:"other", cur_page , map)
    }

    /**
     * Comment counterpart of reportPostRender, stamping expose_t with the current time and adding
     * rid; extras and page handling match the other comment reports.
     */
    fun reportCommentRender(postId: Long,rid: Long,duration: Long, extra: Any?) {
        var map = HashMap<String, Any>()
        map.put("duration", duration)
        map.put("pid", postId)
        map.put("rid", rid)
        map.put("expose_t", System.currentTimeMillis())
        var fromPage = ""
        var cur_page = ""
        if(extra is HashMap<*,*>){
            extra.entries.forEach {
                if(it.key.toString().isNotEmpty()&& it.value.toString().isNotEmpty()){

                    if(it.key.toString() == "cur_page"){
                        cur_page = it.value.toString()
                    }else if( it.key.toString() == "from_page"){
                        fromPage = it.value.toString()
                    }else{
                        map.put(it.key.toString(), it.value)
                    }

                }
            }
        }

        i("report_review", "Render== "+map.toString() + " ___frompage_" + fromPage + "__cur_" + cur_page)
        EventTracker.track("render", "comment", "comment", fromPage ?:"other", cur_page , map)
    }


}
