/*
 * Gathers app-wide helpers in the companion of Mama: debug flags, the refresh-layout defaults,
 * routing of incoming links to screens, RecyclerView scrolling, and text for dates, ages and
 * pregnancy weeks. Some debug flags live only in memory, while the rest are stored as booleans in
 * the preferences named by MamaSharedPreferences.Usage. Both routers parse a URI, choose an
 * Activity by host and path, put the target entity under the "__intent_data" extra, and launch it
 * through the private startActivity. Each router also removes its input from the Intent, so the
 * same Intent is not routed twice. setupSmartRefresh installs library-wide defaults, so it has to
 * run before any SmartRefreshLayout is built.
 */
package com.dorririo.matuan

import android.app.Activity
import android.app.ContextProvider
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.message.MMessageChatActivity
import com.dorririo.matuan.ui.message.entity.PushJumpData
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.search.SearchActivity
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import com.dorririo.matuan.ui.webview.BrowserActivity
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.net.URLDecoder
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.Period
import unnamed.AnalyticUtils
import unnamed.BaseDialogHost
import unnamed.DefaultHeader
import unnamed.Logger
import unnamed.SharedPreferencesProvider
import androidx.appcompat.app.AppCompatDelegate
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator as FooterCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator as HeaderCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer as RefreshInitializer
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * Holds no state of its own; every helper is reached through the AppHost companion.
 */
class Mama {
    companion object AppHost {
        /**
         * Kept only in memory, so it goes back to false in each new process, unlike the gray and
         * check-log flags, which are saved to preferences.
         */
        private var debugEnabled: Boolean = false

        /**
         * Fixed at false; no setter or stored value can change it.
         */
        val isTestEnvironment: Boolean
            get() {
                return false
            }

        val isDebugEnabled: Boolean
            get() = debugEnabled

        /**
         * Fixed at false, like isVipEnabled below, whatever the preferences hold.
         */
        val isAdEnabled: Boolean
            get() {
                return false
            }

        val isVipEnabled: Boolean
            get() {
                return false
            }

        /**
         * Changes only the in-memory flag read by isDebugEnabled; nothing is saved.
         */
        fun setDebugFlag(isDebug: Boolean) {
            debugEnabled = isDebug
        }

        /**
         * apply() writes to disk in the background, but a read through isGrayEnabled right after
         * this call already sees the new value.
         */
        fun setGrayEnabled(enabled: Boolean) {
            Mama
                .getPreferences(MamaSharedPreferences.Usage.name)
                .edit()
                .putBoolean("key_debug_gray", enabled)
                .apply()
        }

        fun setCheckLogEnabled(enabled: Boolean) {
            Mama
                .getPreferences(MamaSharedPreferences.Usage.name)
                .edit()
                .putBoolean("key_debug_check_log", enabled)
                .apply()
        }

        /**
         * Saves the negation of the argument under "key_debug_mustv2", so passing true stores
         * false.
         */
        fun setMustV2Enabled(enabled: Boolean) {
            Mama
                .getPreferences(MamaSharedPreferences.Usage.name)
                .edit()
                .putBoolean("key_debug_mustv2", !enabled)
                .apply()
        }

        fun isGrayEnabled(): Boolean =
            getPreferences(MamaSharedPreferences.Usage.name).getBoolean("key_debug_gray", false)

        /** setMustV2Enabled stores its flag inverted: a set key turns v2 (encrypted) requests off. */
        fun isPlainRequestEnabled(): Boolean =
            getPreferences(MamaSharedPreferences.Usage.name).getBoolean("key_debug_mustv2", false)

        /**
         * Every preference helper here goes through this lookup by name, so all the debug keys
         * share the single Usage store.
         */
        fun getPreferences(name: String): SharedPreferences {
            return SharedPreferencesProvider.get(name)
        }

        /**
         * Meant for app startup: the three SmartRefreshLayout setters only set defaults for
         * layouts created later, and the night-mode default applies to AppCompat activities.
         */
        fun setupSmartRefresh() {
            SmartRefreshLayout.setDefaultRefreshInitializer(DefaultRefreshInitializer)
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator)
            SmartRefreshLayout.setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator)
            // From API 29 the theme follows the system dark setting; older versions switch to
            // night mode when battery saver is on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            }
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        /**
         * Unwraps at most one level: an Activity is returned as is, a ContextWrapper only if its
         * direct baseContext is an Activity, and anything else, including null, gives null.
         */
        fun getActivityFromContext(context: Context?): Activity? {
            return when (context) {
                null -> null
                is Activity -> context
                is ContextWrapper -> {
                    // A wrapper around another wrapper, or an application context, ends up here
                    // and returns null even if an Activity sits deeper in the chain.
                    return when (val baseContext = context.baseContext) {
                        is Activity -> baseContext
                        else -> null
                    }
                }

                else -> null
            }
        }

        /**
         * 复制文字到剪贴板
         */
        fun copyToClipboard(text: String) {
            // Uses the context from ContextProvider rather than a caller's context, so no Activity
            // is needed.
            val context = ContextProvider.get()
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
            // If the service is missing or of another type, the copy is silently skipped.
            if (clipboard is ClipboardManager) {
                val clip = ClipData.newPlainText("text", text)
                clipboard.setPrimaryClip(clip)
            }
        }

        /**
         * Runs for each new SmartRefreshLayout; it enables both pull-to-refresh and load-more and
         * turns off over-scroll bounce and drag.
         */
        private object DefaultRefreshInitializer : RefreshInitializer {
            override fun initialize(context: Context, refresh: RefreshLayout) {
                refresh.setHeaderMaxDragRate(2f)
                refresh.setFooterMaxDragRate(2f)
                // Time in milliseconds for the header or footer to spring back after release.
                refresh.setReboundDuration(350)
                refresh.setEnableAutoLoadMore(true)
                refresh.setEnableOverScrollBounce(false)
                refresh.setEnableOverScrollDrag(false)
                refresh.setEnableScrollContentWhenLoaded(true)
                refresh.setEnableLoadMore(true)
                refresh.setEnableRefresh(true)
            }
        }

        private object DefaultRefreshHeaderCreator : HeaderCreator {
            override fun createRefreshHeader(context: Context, refreshLayout: RefreshLayout): RefreshHeader {
                return DefaultHeader(context)
            }
        }

        private object DefaultRefreshFooterCreator : FooterCreator {
            override fun createRefreshFooter(context: Context, refreshLayout: RefreshLayout): RefreshFooter {
                // This text is a static field on ClassicsFooter, so setting it here changes it for
                // every footer, including ones created earlier.
                ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多内容啦"
                return ClassicsFooter(context).apply {
                    setTextSizeTitle(20f)
                }
            }
        }

        /**
         * Ends whichever operation is running; safe to call with null or when nothing is running.
         */
        fun finishRefreshOrLoad(refreshLayout: RefreshLayout?) {
            refreshLayout?.apply {
                // Only the running operation is finished, so a refresh callback does not also
                // close an unrelated load-more.
                when (state) {
                    RefreshState.Refreshing -> {
                        finishRefresh()
                    }

                    RefreshState.Loading -> {
                        finishLoadMore()
                    }

                    else -> {
                        finishRefresh()
                        finishLoadMore()
                    }
                }
            }
        }

        /**
         * 处理深度链接
         */
        fun dispatchDeepLink(context: Context, intent: Intent?): Boolean {
            // Returns true only when an Activity was launched. Other actions, a null Intent, an
            // unknown path, a bad id or any exception all give false.
            try {
                when (intent?.action) {
                    Intent.ACTION_VIEW -> {
                        val data = intent.data
                        // The data is cleared before it is parsed, so calling again with the same
                        // Intent finds nothing and returns false, even if this call fails.
                        intent.data = null
                        if (data != null) {
                            val url = data.toString()
                            // The whole URL is decoded before parsing, so an encoded link parses
                            // normally; note that a '+' in the query also turns into a space.
                            val uri = Uri.parse(URLDecoder.decode(url, "UTF-8"))
                            val host = uri.host
                            val path = uri.encodedPath
                            Logger.i("dispatchDeepLink", "host:$host  path:$path   query:${uri.encodedQuery}")
                            // Paths are matched by prefix, so "/share/post/extra" still opens the
                            // post screen, and a path with none of these prefixes falls through to
                            // false.
                            when {
                                path == null -> {
                                    return false
                                }

                                path.startsWith("/share/post") -> {
                                    // A missing or non-numeric id, such as "?id=abc", returns
                                    // false without launching anything.
                                    val id = uri.getQueryParameter("id")?.toLongOrNull() ?: return false
                                    startActivity(
                                        context, Intent(context, DetailActivity::class.java).apply {
                                            putExtra(
                                                "__intent_data", Post(id = id)
                                            )
                                            AnalyticUtils.addPageSource(this, null, "h5")
                                        })
                                    return true
                                }

                                path.startsWith("/app/profile") -> {
                                    val id = uri.getQueryParameter("id")?.toLongOrNull() ?: return false
                                    startActivity(
                                        context, Intent(context, MemberActivity::class.java).apply {
                                            putExtra("__intent_data", Member(id = id))
                                            AnalyticUtils.addPageSource(this, null, "h5")
                                        })
                                    return true
                                }

                                // Needs no query; the search screen always gets the fixed string
                                // "h5_search" as its data.
                                path.startsWith("/app/search") -> {
                                    startActivity(
                                        context, Intent(context, SearchActivity::class.java).apply {
                                            putExtra("__intent_data", "h5_search")
                                            AnalyticUtils.addPageSource(this, null, "h5")
                                        })
                                    return true
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any parse or launch error is logged at debug level and swallowed, and the method
                // falls through to return false.
                Logger.d("deeplink", e.message)
            }
            return false
        }

        /**
         * Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a non-Activity
         * context such as the application. The check uses the same one-level unwrapping as
         * getActivityFromContext.
         */
        private fun startActivity(context: Context, intent: Intent) {
            if (getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The two-argument startActivity with an options Bundle exists from API 16; below
            // that, the plain overload is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, null)
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * Reads a scheme URL from the "key_scheme_url" extra and opens the matching screen. Hosts
         * and paths that match nothing do nothing and report nothing.
         */
        fun dispatchPushRouter(context: Context, intent: Intent, listener: PushSchemeListener) {
            val scheme = intent.getStringExtra("key_scheme_url")
            if (scheme.isNullOrEmpty()) {
                return
            }
            if (!scheme.startsWith("matuan://")) {
                return
            }
            // The extra is removed before routing, so a later call with the same Intent, for
            // example after the Activity is recreated, returns early.
            intent.removeExtra("key_scheme_url")
            val uri = Uri.parse(scheme)
            Logger.d("PushManager", "host ${uri.host}  path ${uri.encodedPath} ")
            val host = uri.host
            val path = uri.encodedPath
            var dto: PushJumpData? = null
            // Every host handles only the "/detail" path.
            when (host) {
                "post" -> {
                    when (path) {
                        "/detail" -> {
                            val pid = uri.getQueryParameter("pid")
                            val rid_top = uri.getQueryParameter("rid_top")?.toLongOrNull()

                            if (rid_top != null && pid?.toLongOrNull() != null) {
                                dto = PushJumpData(
                                    100,
                                    40,
                                    Post(pid?.toLongOrNull()!!),
                                    null, Review(0L, rid_top)
                                )
                            }
                            // The post screen opens whenever pid is numeric, even without rid_top.
                            // In that case only "__intent_data" is set, and a non-numeric pid
                            // opens nothing.
                            if (!pid.isNullOrEmpty()) {
                                pid.toLongOrNull()?.apply {
                                    startActivity(
                                        context, Intent(context, DetailActivity::class.java).apply {
                                            putExtra("__intent_data", Post(pid.toLong()))
                                            dto?.apply {
                                                putExtra("__intent_extra", this)
                                            }
                                        })
                                }
                            }
                        }
                    }
                }
                "review" -> {
                    when (path) {
                        "/detail" -> {
                            val pid = uri.getQueryParameter("pid")
                            val rid = uri.getQueryParameter("rid")?.toLongOrNull()
                            // sub_rid_top is optional; when pid and rid are both valid and it is
                            // missing, it is set to 0 before the jump data is built.
                            var sub: Long? = uri.getQueryParameter("sub_rid_top")?.toLongOrNull()

                            Logger.d("PushManager", "==pid $pid +rid $rid + sub $sub")
                            if (rid != null && pid?.toLongOrNull() != null) {

                                if (sub == null) {
                                    sub = 0
                                }

                                // For "pid=12&rid=7" without sub_rid_top this builds 110, 40,
                                // Post(12), Review(12, id = 7) and Review(12, 0, 7).
                                dto = PushJumpData(
                                    110,
                                    40,
                                    Post(pid?.toLongOrNull()!!),//帖子id
                                    Review(pid.toLong(), id = rid),
                                    Review(pid?.toLong() ?: 0L, sub, rid)
                                )
                            }


                            if (!pid.isNullOrEmpty()) {
                                pid.toLongOrNull()?.apply {
                                    startActivity(
                                        context, Intent(context, DetailActivity::class.java).apply {
                                            putExtra("__intent_data", Post(pid.toLong()))
                                            dto?.apply {
                                                putExtra("__intent_extra", dto)
                                            }
                                        })
                                }

                            }
                        }
                    }
                }
                "topic" -> {
                    when (path) {
                        "/detail" -> {
                            // Opens the topic screen only when tid parses as a Long; otherwise
                            // nothing happens.
                            val tid = uri.getQueryParameter("tid")?.toLongOrNull()
                            Logger.d("PushManager", "tid$tid")
                            tid?.apply {
                                startActivity(
                                    context, Intent(context, TopicDetailActivity::class.java).apply {
                                        putExtra("__intent_data", Topic(tid!!))
                                    })
                            }
                        }
                    }
                }
                "message" -> {
                    when (path) {
                        "/detail" -> {
                            Logger.d("PushManager", "official")
                            val mid = uri.getQueryParameter("mid")?.toLongOrNull()
                            val official = uri.getQueryParameter("official")?.toIntOrNull()
                            // A mid of 0 is treated as absent. The optional "name" query value is
                            // copied into the Member and may be null; the "official" value is read
                            // and logged but not passed on.
                            if (mid != null && mid != 0L) {
                                startActivity(context, Intent(context, MMessageChatActivity::class.java).apply {
                                    var chat = Member().apply {
                                        id = mid
                                        name = uri.getQueryParameter("name")
                                    }
                                    putExtra("__intent_data", chat)
                                })
                            }
                        }
                    }
                }
                "webview" -> {
                    when (path) {
                        "/detail" -> {
                            // url and title are passed to the browser as read, with no check, so
                            // either extra may be null.
                            val h5Url = uri.getQueryParameter("url")
                            val title = uri.getQueryParameter("title")
                            Logger.d("PushManager", "h5Url$h5Url")
                            startActivity(context, Intent(context, BrowserActivity::class.java).apply {
                                putExtra("url", h5Url)
                                putExtra("Title", title)
                            })
                        }
                    }
                }
            }
        }

        /**
         * Jumps straight to the position, with the same guards as scrollToPositionAnimated.
         */
        fun scrollToPosition(recyclerView: RecyclerView, position: Int) {
            scrollToPositionAnimated(recyclerView, position, false)
        }

        /**
         * 跳转到指定位置， 健壮的处理方式
         *
         * @param recyclerView
         * @param position
         * @param smooth true 平滑滚动， false 瞬间跳转
         */
        fun scrollToPositionAnimated(recyclerView: RecyclerView, position: Int, smooth: Boolean) {
            // Without an adapter there is no item count to check, so the request is dropped.
            if (recyclerView.adapter == null) {
                return
            }
            // Scroll requests made during a layout pass are dropped rather than queued, so callers
            // in layout callbacks may see no scroll.
            if (recyclerView.isComputingLayout()) {
                return
            }
            val layoutManager = recyclerView.layoutManager
            // The bounds check runs only for LinearLayoutManager and its subclasses. With a size
            // of 10, positions 0 through 9 scroll and 10 or -1 return quietly.
            if (layoutManager is LinearLayoutManager) {
                val size = recyclerView.adapter!!.itemCount
                if (position < 0 || position >= size) {
                    return
                }
                if (smooth) {
                    layoutManager.smoothScrollToPosition(recyclerView, null, position)
                } else {
                    layoutManager.scrollToPosition(position)
                }
            } else {
                // Other layout managers get the request without a bounds check.
                recyclerView.scrollToPosition(position)
            }
        }

        /**
         * Converts dp units into its equivalent number of pixels.
         *
         * @param dp The number of dp to be converted
         * @return The equivalent number of actual pixels
         */
        fun dpToPx(dp: Float): Float {
            // Scales by the display density of the provider's context. At a density of 3.0, 10 dp
            // becomes 30 px.
            val context = ContextProvider.get()
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
        }


        /**
         * 线性插值计算
         */
        fun lerp(factor: Float, a: Float, b: Float): Float {
            // The factor is not clamped: with a = 10 and b = 20, a factor of 0.25 gives 12.5 and a
            // factor of 1.5 gives 25.
            return a + (b - a) * factor
        }

        /**
         * Builds "year-MM-dd" by zero-padding month and day by hand, so month 3 and day 5 become
         * "03" and "05".
         */
        fun formatDate(time: LocalDateTime): CharSequence {
            val month = "${time.monthValue}"
            val day = "${time.dayOfMonth}"
            val mStr = if (time.monthValue < 10) "0${time.monthValue}" else month
            val dStr = if (time.dayOfMonth < 10) "0${time.dayOfMonth}" else day
            return "${time.year}-${mStr}-${dStr}"
        }

        /**
         * 宝宝年龄
         */
        fun getBabyAge(birth: LocalDateTime): String {
            // Duration counts whole 24-hour spans between the exact times, while Period compares
            // calendar dates only, so the two can differ by a day near midnight.
            val diff = Duration.between(birth, LocalDateTime.now())
            val period = Period.between(birth.toLocalDate(), LocalDate.now())
            when {
                // The first 100 days are shown as a count that starts at 1: a child born less than
                // 24 hours ago shows "1天", and 99 full days shows "100天".
                diff.toDays() + 1 <= 100 -> {
                    return "${(diff.toDays() + 1)}天"
                }

                else -> {
                    val ageText = StringBuilder()
                    var unitCount = 0
                    // After 100 days, at most two units appear, and zero units are left out: 1
                    // year 2 months 3 days gives "1岁2月", 5 months 3 days gives "5月3天", and exactly
                    // 1 year gives "1岁".
                    if (period.years > 0) {
                        ageText.append("${period.years}岁")
                        unitCount += 1
                    }
                    if (period.months > 0) {
                        ageText.append("${period.months}月")
                        unitCount += 1
                    }
                    // Days are added only when fewer than two larger units were written.
                    if (period.days > 0 && unitCount < 2) {
                        ageText.append("${period.days}天")
                    }
                    return ageText.toString()
                }
            }
        }

        /**
         * Counts days from a start point 280 days (40 weeks) before the given time up to midnight
         * today, and shows them as weeks and days.
         */
        fun getPregnancyWeekText(time: LocalDateTime): CharSequence {
            val now = LocalDateTime.now()
                .withHour(0).withMinute(0).withSecond(0).withNano(0)
            // If the given time is 280 days after midnight today, the start is today and the text
            // is "0周".
            val startDate = time.minusDays(7L * 40)
            val totalDays = Duration.between(startDate, now).toDays()
            return StringBuilder().apply {
                // Integer division and remainder split the total: 45 days gives "6周3天", and 14
                // days gives "2周" because the zero day part is left out.
                val week = totalDays / 7
                if (week.toInt() != 0) {
                    append("${week}周")
                }
                val day = totalDays % 7
                if (day.toInt() != 0) {
                    append("${day}天")
                }
            }.let {
                // When both parts are zero, nothing has been appended, so "0周" is written to avoid
                // an empty string.
                if (it.isEmpty()) {
                    it.append("0周")
                }
                it
            }
        }

        /**
         * 选择性别
         */
        fun showGenderSheet(context: Context, call: (Int) -> Unit) {
            // Inflated with no parent, so the layout params in the root of the layout file are not
            // applied until the dialog host attaches the view.
            val sheetView = LayoutInflater.from(context).inflate(R.layout.view_sheet_baby_gender, null, false)
            val dialog = BaseDialogHost.create(context, sheetView)
            // The callback gets 1 for boy and 2 for girl and is called before the dialog closes;
            // cancel closes it without calling the callback.
            sheetView.findViewById<View>(R.id.boy).setOnClickListener {
                call(1)
                dialog.dismiss()
            }
            sheetView.findViewById<View>(R.id.girl).setOnClickListener {
                call(2)
                dialog.dismiss()
            }
            sheetView.findViewById<View>(R.id.cancel).setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    /**
     * Declares no members; dispatchPushRouter takes one as a parameter.
     */
    interface PushSchemeListener
}
