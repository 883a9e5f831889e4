/*
 * Backs the member profile screens by launching repository calls in viewModelScope and reporting
 * results through listeners or suspend callbacks. The follow, fans, liked, collection and post
 * lists are paged by cursor. Each first-page load stores its PagedResult in responseCache under
 * the caller's tag, and the matching load-more call reads that entry's cursor to request the next
 * page. Post pages also go through assignDateHeaders, which uses lastPostDate to carry the
 * previous post's day from one page to the next. Follow, profile-edit, life-stage and report
 * actions call the repository once and send either the result or the Throwable to the caller's
 * callbacks.
 */
package com.dorririo.matuan.ui.member.model

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Baby
import com.dorririo.matuan.api.entity.LifeStage
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Relation
import com.dorririo.matuan.mamaToast
import com.dorririo.matuan.tryActionWithLogin
import com.dorririo.matuan.ui.auth.api.AuthManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset
import unnamed.BaseViewModel
import unnamed.BibleDataListener
import unnamed.JsonMapper
import unnamed.Logger
import unnamed.MemberListener
import unnamed.AccountHolder
import unnamed.PagedResult
import unnamed.ToastUtils
import unnamed.TrackInfo

/**
 * Methods return at once and their work runs later in viewModelScope, so every result reaches the
 * caller only through the listener or callback passed in.
 */
class MemberViewModel : BaseViewModel() {
    /**
     * Created with the view model and used by every network call here.
     */
    private val repository = MemberRepository()
    /**
     * Set by the liked, collection, post and member loads; each launch replaces it, and
     * cancelRequests cancels whatever it holds at that moment.
     */
    private var postJob: Job? = null
    /**
     * Day, at midnight, of the last post that assignDateHeaders handled. It is shared across pages
     * so that the first post of a next page is compared with the last post of the page before.
     * loadPost clears it before a fresh list.
     */
    private var lastPostDate: LocalDateTime? = null
    /**
     * Holds the follow or fans load in flight; each of those four methods cancels it before
     * launching, so only the newest list request can report back.
     */
    private var listJob: Job? = null
    /**
     * Keyed by the caller's tag, so separate lists keep separate cursors. An entry is written only
     * when a page returns a non-null list, which means a page with a null list leaves the previous
     * cursor in place.
     */
    private val responseCache = HashMap<String, PagedResult<*>>()
    var refreshing: Boolean = false
    var currentStage: Int = -1
    var currentMember: Member? = null
    /** Whether the owner's profile shows its empty page (set from the posts tab). */
    var visibleToUser: Boolean = false
    /**
     * Plain stored count with a getter and setter; no loader in this class changes it.
     */
    private var dataCount: Int = 0

    fun getDataCount(): Int = dataCount

    fun setDataCount(count: Int) {
        dataCount = count
    }

    /**
     * 取消异步请求
     */
    fun cancelRequests() {
        // Safe calls: a job that was never started is null and is skipped.
        postJob?.cancel()
        listJob?.cancel()
    }

    /**
     * 加载关注列表
     * @param tag 标记，判断是否来自同一份列表
     * @param userId 用户ID
     */
    fun loadFollowList(
        tag: String,
        userId: Long,
        listener: BibleDataListener<Member>,
        call: suspend (hasMore: Boolean) -> Unit
    ) {
        // Cancelling first stops an earlier follow or fans request from calling the listener after
        // this one.
        listJob?.cancel()
        listJob = viewModelScope.launch {
            try {
                // Dropping the old entry means a load-more started afterwards sees no cursor until
                // this page arrives, and so asks for the first page again.
                responseCache.remove(tag)
                // An empty cursor requests the first page.
                val pagedResult = repository.fetchFollow(userId, "")
                // hasMore is an Int from the server; only the value 1 counts as more pages. The
                // callback runs before the list is checked, so it also runs when the list is null.
                call(pagedResult.hasMore == 1)
                // A null list goes to onError as EmptyResultException. An empty but non-null list
                // is still cached and delivered.
                pagedResult.list?.let {
                    responseCache[tag] = pagedResult
                    listener.onDataLoaded(it, false)
                } ?: listener.onError(EmptyResultException("没有更新数据"))
                Logger.d("MemberViewModel", JsonMapper.toJson(pagedResult))
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 加载更多关注列表
     * @param tag 标记，判断是否来自同一份列表
     * @param userId 用户ID
     */
    fun loadFollowMoreList(
        tag: String,
        userId: Long,
        listener: BibleDataListener<Member>,
        call: suspend (hasMore: Boolean) -> Unit
    ) {
        listJob?.cancel()
        listJob = viewModelScope.launch {
            try {
                val previousResponse = responseCache[tag]
                // With no cached entry for this tag, "" is sent, which asks for the first page
                // again; the result is still delivered with append = true.
                val cursor = previousResponse?.cursor ?: ""
                val pagedResult = repository.fetchFollow(userId, cursor)
                call(pagedResult.hasMore == 1)
                pagedResult.list?.let {
                    responseCache[tag] = pagedResult
                    // Appending is correct here because the cursor came from the page the listener
                    // already holds.
                    listener.onDataLoaded(it, true)
                } ?: listener.onError(EmptyResultException("没有更新数据"))
                Logger.d("MemberViewModel", JsonMapper.toJson(pagedResult))
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 根据mode加载关注或者粉丝列表
     * @param tag 标记，判断是否来自同一份列表
     * @param userId 用户ID
     * @param mode 加载模式，2为关注，其他为粉丝
     */
    fun loadList(
        tag: String,
        userId: Long,
        mode: Int,
        listener: BibleDataListener<Member>,
        call: suspend (hasMore: Boolean) -> Unit
    ) {
        // Only mode 2 selects the follow list; every other value, including 0 or negative ones,
        // loads fans.
        if (mode == 2) {
            loadFollowList(tag, userId, listener, call)
        } else {
            loadFansList(tag, userId, listener, call)
        }
    }

    /**
     * 根据mode加载更多关注或者粉丝列表
     * @param tag 标记，判断是否来自同一份列表
     * @param userId 用户ID
     * @param mode 加载模式，2为关注，其他为粉丝
     */
    fun loadMoreList(
        tag: String,
        userId: Long,
        mode: Int,
        listener: BibleDataListener<Member>,
        call: suspend (hasMore: Boolean) -> Unit
    ) {
        // Uses the same mode rule as loadList, so a tag should be paged with the same mode it was
        // first loaded with.
        if (mode == 2) {
            loadFollowMoreList(tag, userId, listener, call)
        } else {
            loadFansMoreList(tag, userId, listener, call)
        }
    }

    /**
     * 加载粉丝列表
     *
     * @param tag 标记，判断是否来自同一份列表
     * @param userId 用户ID
     */
    fun loadFansList(
        tag: String,
        userId: Long,
        listener: BibleDataListener<Member>,
        call: suspend (hasMore: Boolean) -> Unit
    ) {
        listJob?.cancel()
        listJob = viewModelScope.launch {
            try {
                // Unlike loadFollowList, this does not remove the tag's cache entry before
                // fetching; the entry is only overwritten when a non-null list comes back.
                val pagedResult = repository.fetchFans(userId, "")
                call(pagedResult.hasMore == 1)
                pagedResult.list?.let {
                    responseCache[tag] = pagedResult
                    listener.onDataLoaded(it, false)
                } ?: listener.onError(EmptyResultException("没有更新数据"))
                Logger.d("MemberViewModel", JsonMapper.toJson(pagedResult))
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 加载更多粉丝列表
     * @param tag 标记，判断是否来自同一份列表
     * @param userId 用户ID
     */
    fun loadFansMoreList(
        tag: String,
        userId: Long,
        listener: BibleDataListener<Member>,
        call: suspend (hasMore: Boolean) -> Unit
    ) {
        listJob?.cancel()
        listJob = viewModelScope.launch {
            try {
                val previousResponse = responseCache[tag]
                val cursor = previousResponse?.cursor ?: ""
                val pagedResult = repository.fetchFans(userId, cursor)
                call(pagedResult.hasMore == 1)
                pagedResult.list?.let {
                    responseCache[tag] = pagedResult
                    listener.onDataLoaded(it, true)
                } ?: listener.onError(EmptyResultException("没有更新数据"))
                Logger.d("MemberViewModel", JsonMapper.toJson(pagedResult))
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 加载喜欢的内容，更新数据的方式是直接通知listener
     */
    fun loadLiked(
        tag: String,
        userId: Long,
        call: suspend (hasMore: Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        // Launches without cancelling a running postJob; the reference is overwritten, so an
        // earlier load can still report to its listener.
        postJob = viewModelScope.launch {
            try {
                // Clears the cursor so that a later loadMoreLiked cannot continue from a list
                // being replaced.
                responseCache.remove(tag)
                val result = repository.fetchLiked(userId, "", fromPage, curPage)
                // A first page that is null or empty is reported as EmptyResultException, and call
                // is not invoked in that case, so the caller gets no hasMore value.
                if (result.list.isNullOrEmpty()) {
                    // 与当前用户ID比较，结果未使用
                    AccountHolder.getUserId().compareTo(userId)
                    listener.onError(EmptyResultException())
                } else {
                    // Always non-null here because of the isNullOrEmpty check; the let only
                    // narrows the type.
                    result.list?.let {
                        responseCache[tag] = result
                        // 返回是否有更多数据
                        call(result.hasMore == 1)
                        listener.onDataLoaded(it, append = false)
                    }
                }
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 加载喜欢的内容的下一页，更新数据的方式是直接通知listener
     */
    fun loadMoreLiked(
        tag: String,
        userId: Long,
        call: suspend (hasMore: Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        postJob = viewModelScope.launch {
            try {
                // Reads the cursor stored by loadLiked or a previous loadMoreLiked for the same
                // tag.
                val cursor = responseCache[tag]?.cursor ?: ""
                val result = repository.fetchLiked(userId, cursor, fromPage, curPage)
                // Here, unlike the first page, an empty non-null list is still cached and
                // delivered.
                result.list?.let {
                    responseCache[tag] = result
                    // 返回是否有更多数据
                    call(result.hasMore == 1)
                    // Next pages pass append = true and first pages pass append = false.
                    listener.onDataLoaded(it, append = true)
                } ?: listener.onError(EmptyResultException("没有更新数据"))
                Logger.d("MemberViewModel", JsonMapper.toJson(result))
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 加载收藏内容，更新数据的方式是直接通知listener
     */
    fun loadCollection(
        tag: String,
        userId: Long,
        call: suspend (hasMore: Boolean, total: Int) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        // Same flow as loadLiked, except that call also receives result.total, presumably for a
        // count display.
        postJob = viewModelScope.launch {
            try {
                // 删除原有数据
                this@MemberViewModel.responseCache.remove(tag)
                val result = repository.fetchCollections(userId, "", fromPage, curPage)
                // An empty first page reaches onError, and call is not invoked, so no total is
                // reported.
                if (result.list.isNullOrEmpty()) {
                    // 与当前用户ID比较，结果未使用
                    AccountHolder.getUserId().compareTo(userId)
                    listener.onError(EmptyResultException())
                } else {
                    result.list?.let {
                        this@MemberViewModel.responseCache[tag] = result
                        // 返回是否有更多数据
                        call(result.hasMore == 1, result.total)
                        listener.onDataLoaded(it, append = false)
                    }
                }
                Logger.d("MemberViewModel", JsonMapper.toJson(result))
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 加载收藏内容的下一页，更新数据的方式是直接通知listener
     */
    fun loadMoreCollection(
        tag: String,
        userId: Long,
        call: suspend (hasMore: Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        postJob = viewModelScope.launch {
            try {
                // Falls back to "", which fetches the first page when loadCollection has not
                // stored a result for this tag.
                val cursor = responseCache[tag]?.cursor ?: ""
                val result = repository.fetchCollections(userId, cursor, fromPage, curPage)
                result.list?.let {
                    this@MemberViewModel.responseCache[tag] = result
                    // 返回是否有更多数据
                    call(result.hasMore == 1)
                    listener.onDataLoaded(it, append = true)
                } ?: listener.onError(EmptyResultException("没有更新数据"))
                Logger.d("MemberViewModel", JsonMapper.toJson(result))
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 加载个人信息，更新数据的方式是直接通知MemberListener
     */
    fun loadMember(
        userId: Long,
        listener: MemberListener,
        memberBan: () -> Unit
    ) {
        // Shares postJob with the post loads, so cancelRequests also stops a profile fetch that is
        // still running.
        postJob = viewModelScope.launch {
            try {
                // A missing response and a response without a member are both treated as failure.
                val user = repository.fetchMember(userId)?.member
                if (user == null) {
                    listener.onError(EmptyResultException("用户信息获取失败"))
                } else {
                    // Stored before the status check, so currentMember is set even for a member
                    // routed to memberBan.
                    currentMember = user
                    // Status 1 calls memberBan instead of onMember, so the listener never receives
                    // that member.
                    if (user.status == 1) {
                        memberBan()
                    } else {
                        listener.onMember(user)
                    }
                }
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 加载用户发布内容的下一页，更新数据的方式是直接通知listener
     */
    fun loadMorePost(
        tag: String,
        userId: Long,
        call: suspend (hasMore: Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        // Does not reset lastPostDate, so the headers on this page follow on from the last post of
        // the page before.
        postJob = viewModelScope.launch {
            try {
                val prev = responseCache[tag]
                val cursor = prev?.cursor ?: ""
                val result = repository.fetchPost(userId, cursor, fromPage, curPage)
                result.list?.let {
                    // Must run before caching and delivery so that every post already has its
                    // trackInfo when the listener receives it.
                    assignDateHeaders(it)
                    responseCache[tag] = result
                    // 返回是否有更多数据
                    call(result.hasMore == 1)
                    listener.onDataLoaded(it, append = true)
                } ?: listener.onError(EmptyResultException("没有更新数据"))
                Logger.d("MemberViewModel", JsonMapper.toJson(result))
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 加载用户发布的内容，更新数据的方式是直接通知listener
     */
    fun loadPost(
        tag: String,
        userId: Long,
        call: suspend (hasMore: Boolean, postCount: Int) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        // lastPostDate is cleared before fetching, so the first post of the new list is treated as
        // having no predecessor and gets a full header.
        postJob = viewModelScope.launch {
            try {
                // 清空时间记录
                lastPostDate = null
                // 删除原有数据
                responseCache.remove(tag)
                val result = repository.fetchPost(userId, "", fromPage, curPage)
                if (result.list.isNullOrEmpty()) {
                    // 与当前用户ID比较，结果未使用
                    AccountHolder.getUserId().compareTo(userId)
                    listener.onError(EmptyResultException())
                } else {
                    result.list?.let {
                        // Only non-empty lists reach this point, so lastPostDate is left null when
                        // the first page is empty.
                        assignDateHeaders(it)
                        responseCache[tag] = result
                        call(result.hasMore == 1, result.total)
                        listener.onDataLoaded(it, append = false)
                    }
                }
                Logger.d("MemberViewModel", JsonMapper.toJson(result))
            } catch (thr: Throwable) {
                thr.printStackTrace()
                listener.onError(thr)
            }
        }
    }

    /**
     * 预处理发布内容的日期相关信息
     */
    fun assignDateHeaders(list: List<Post>) {
        // Processes posts in list order and mutates each one's trackInfo. The result depends on
        // the order and on the lastPostDate left by an earlier call.
        for (post in list) {
            // ct is treated as seconds since the epoch: it is multiplied by 1000 for ofEpochMilli,
            // read in UTC, and cut to midnight, so two posts on the same UTC day produce equal
            // values.
            val datetime = LocalDateTime.of(
                LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(post.ct * 1000),
                    ZoneOffset.UTC
                ).toLocalDate(), LocalTime.MIN
            )
            // For a post after the first, each field is -1 when it should not be shown. A post on
            // the same day as the previous one gets -1 for year, month and day. A post on a
            // different day gets its month and day. The year is filled in only when the previous
            // post's year is greater, as when a newest-first list crosses into an earlier year.
            lastPostDate?.let {
                post.trackInfo = TrackInfo(
                    year = if (it.year > datetime.year) datetime.year else -1,
                    month = if (!it.isEqual(datetime)) datetime.monthValue else -1,
                    day = if (!it.isEqual(datetime)) datetime.dayOfMonth else -1
                )
            }
            // Runs only for the first post with no predecessor, because the let above is skipped
            // while lastPostDate is null. A post from the current local year is built from only
            // the month value and day of month; a post from another year also passes its year.
            if (lastPostDate == null) {
                val now = LocalDateTime.now()
                post.trackInfo = if (datetime.year == now.year) {
                    TrackInfo(datetime.monthValue, datetime.dayOfMonth)
                } else {
                    TrackInfo(
                        datetime.year,
                        datetime.monthValue,
                        datetime.dayOfMonth
                    )
                }
            }
            // Updated last so that both branches above compare against the previous post and not
            // the current one.
            lastPostDate = datetime
        }
    }

    /**
     * 关注或取消关注用户，未登录时先进行登录
     */
    fun updateMemberAtt(
        context: Context?,
        member: Member,
        fromPage: String,
        curPage: String,
        update: () -> Unit
    ) {
        // With a null context nothing runs and update is never called. Otherwise the follow toggle
        // is handed to tryActionWithLogin as the attempt, together with the page names.
        context?.tryActionWithLogin(fromPage, curPage, attempt = {
            if (member.isFollowed()) {
                cancelAttMember(member.id, failed = {
                    "取消关注失败，请稍后再试".mamaToast()
                }) {
                    // Runs only after the server confirms. It sets atted and relation to the
                    // returned Relation in place, then update lets the caller refresh. On failure
                    // the member stays unchanged and only a toast is shown; the Throwable is not
                    // used.
                    member.atted = 0; member.relation = it
                    update()
                }
            } else {
                attMember(member.id, failed = {
                    "关注失败，请稍后再试".mamaToast()
                }) {
                    member.atted = 1; member.relation = it
                    update()
                }
            }
        })
    }

    /**
     * 关注用户
     *
     * @param tid 被关注的用户ID
     * @param failed 失败回调
     */
    fun attMember(
        tid: Long,
        failed: suspend (thr: Throwable) -> Unit
    ) {
        // Convenience overload with a success callback that does nothing.
        attMember(tid, failed) {}
    }

    /**
     * 关注用户
     *
     * @param tid 被关注的用户ID
     * @param failed 失败回调
     * @param success 成功回调
     */
    fun attMember(
        tid: Long,
        failed: suspend (thr: Throwable) -> Unit,
        success: suspend (relation: Relation) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val result = repository.attMember(tid)
                // A null result is turned into EmptyResultException so that it also reaches failed
                // rather than success.
                success(result ?: throw EmptyResultException())
            } catch (thr: Throwable) {
                failed(thr)
            }
        }
    }

    /**
     * 取消关注用户
     *
     * @param tid 被取消关注的用户ID
     * @param failed 失败回调
     */
    fun cancelAttMember(
        tid: Long,
        failed: suspend (thr: Throwable) -> Unit
    ) {
        // Convenience overload with a success callback that does nothing.
        cancelAttMember(tid, failed) {}
    }

    /**
     * 取消关注用户
     *
     * @param tid 被取消关注的用户ID
     * @param failed 失败回调
     * @param success 成功回调
     */
    fun cancelAttMember(
        tid: Long,
        failed: suspend (thr: Throwable) -> Unit,
        success: suspend (relation: Relation) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val result = repository.cancelAttMember(tid)
                // A null result is routed to failed, as in attMember.
                success(result ?: throw EmptyResultException())
            } catch (thr: Throwable) {
                failed(thr)
            }
        }
    }

    /**
     * 设置生命状态
     *
     * @param stage 生命状态
     * @param birthStage 生日
     * @param babyList 孩子列表
     * @param call 成功回调
     * @param error 失败回调
     */
    fun setLifeStage(
        stage: Int, birthStage: Long, babyList: List<Baby>,
        call: suspend (member: Member) -> Unit,
        error: suspend (thr: Throwable) -> Unit
    ) {
        viewModelScope.launch {
            // The empty string fills LifeStage's second argument, and the whole request body is a
            // single-element array under "life_stage_list".
            val lifeStage = LifeStage(stage, "", birthStage, babyList)
            val params = JSONObject()
            // Built before the try block, so a Throwable raised while building the body is not
            // passed to error.
            params.put("life_stage_list", JSONArray().put(unnamed.JsonMapper.toJsonObject(lifeStage)))
            try {
                val result = repository.setLifeStage(params)
                call(result ?: throw EmptyResultException())
            } catch (thr: Throwable) {
                error(thr)
            }
        }
    }


    /**
     * 设置生命状态，检查mid，没有则进行登录
     *
     * @param stage 生命状态
     * @param birthStage 生日
     * @param babyList 孩子列表
     * @param call 成功回调
     * @param error 失败回调
     */
    fun setLifeStageCheckMid(
        stage: Int, birthStage: Long, babyList: List<Baby>,
        call: suspend (member: Member) -> Unit,
        error: suspend (thr: Throwable) -> Unit
    ) {
        // Only when loadAuth returns null does this call guestLogin first. With stored auth it
        // goes straight to setLifeStage.
        if (AuthManager.loadAuth() == null) {
            try {
                // setLifeStage runs only after guestLogin calls onSuccess, so the request is made
                // with an authenticated session.
                AuthManager.guestLogin(object : unnamed.LoginListener {
                    override fun onSuccess() {
                        setLifeStage(stage, birthStage, babyList, call, error)
                    }

                    // error is a suspend function, so this non-suspending listener callback starts
                    // a coroutine to invoke it.
                    override fun onError(thr: Throwable) {
                        viewModelScope.launch { error(thr) }
                    }
                })
            } catch (thr: Throwable) {
                // Handles only Throwables raised while guestLogin is being called: a toast is
                // shown and the failure is also passed to error.
                thr.printStackTrace()
                ToastUtils.showError(thr)
                viewModelScope.launch {
                    error(thr)
                }
            }
        } else {
            setLifeStage(stage, birthStage, babyList, call, error)
        }
    }

    /**
     * 设置生命状态，不带详细信息
     *
     * @param stage 生命状态
     * @param call 成功回调
     * @param error 失败回调
     */
    fun setStageWithoutDetail(
        stage: Int,
        call: suspend (member: Member) -> Unit,
        error: suspend (thr: Throwable) -> Unit
    ) {
        viewModelScope.launch {
            val params = JSONObject()
            // Sends 0 and a null baby list where setLifeStage sends the birth value and the
            // children, keeping the same "life_stage_list" body shape.
            val lifeStage = LifeStage(stage, "", 0, null)
            params.put("life_stage_list", JSONArray().put(unnamed.JsonMapper.toJsonObject(lifeStage)))
            try {
                val result = repository.setLifeStage(params)
                call(result ?: throw EmptyResultException())
            } catch (thr: Throwable) {
                error(thr)
            }
        }
    }

    /**
     * 设置用户名
     *
     * @param name 用户名
     * @param call 成功回调
     * @param error 失败回调
     */
    fun setName(name: String, call: suspend (member: Member) -> Unit, error: suspend (thr: Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                val result = repository.setName(name)
                // A null result from the repository is reported through error, as the other
                // setters do.
                call(result ?: throw EmptyResultException())
            } catch (thr: Throwable) {
                error(thr)
            }
        }
    }

    /**
     * 设置签名
     *
     * @param sign 签名
     * @param call 成功回调
     * @param error 失败回调
     */
    fun setSign(sign: String, call: suspend (member: Member) -> Unit, error: suspend (thr: Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                val result = repository.setSign(sign)
                call(result ?: throw EmptyResultException())
            } catch (thr: Throwable) {
                error(thr)
            }
        }
    }

    /**
     * 举报联系人列表
     *
     * @param mid 举报的人的mid
     * @param reason 举报的原因
     * @param call 成功回调
     * @param error 失败回调
     */
    fun reportChat(mid: Long, reason: String, call: suspend () -> Unit, error: suspend (thr: Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                // The repository's return value is not used; call runs as soon as the request
                // completes without a Throwable.
                repository.reportChat(mid, reason)
                call()
            } catch (thr: Throwable) {
                error(thr)
            }
        }
    }

    /**
     * 举报用户
     *
     * @param mid 举报的人的mid
     * @param reason 举报的原因
     * @param call 成功回调
     * @param error 失败回调
     */
    fun reportMember(mid: Long, reason: String, call: suspend () -> Unit, error: suspend (thr: Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                repository.reportMember(mid, reason)
                call()
            } catch (thr: Throwable) {
                error(thr)
            }
        }
    }

}

/**
 * File-private helper that passes the Throwable to ToastUtils.showError; it can be called only
 * from within this file.
 */
private fun updateMemberAttError1(e: Throwable) {
    ToastUtils.showError(e)
}

private fun updateMemberAttError3(e: Throwable) {
    ToastUtils.showError(e)
}
