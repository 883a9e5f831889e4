/*
 * Binds one Post to a feed row: author, image grid or inline video player, title and summary text,
 * a tips bar with a vote toggle, and like, review and collect counters. onBindData fills every
 * view and ends by calling onUpdateData, which also runs after each like, collect or
 * like-animation end to refresh counts and selected states. Like, collect and vote change the Post
 * object in place and send a request through the PostViewModel taken from the context's
 * ViewModelStore. When the user is not logged in, or the member's isreg is not 1, like and collect
 * launch a LoginAction to a login or profile screen that repeats the same action afterwards.
 * Playback callbacks forward the playing row's position to the listeners the owner sets, and the
 * AutoPlayItem methods let the list resume, pause or stop this row's player.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.buildOfficialName
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.media.image.PostImageAdapter
import com.dorririo.matuan.ui.media.video.widget.MamaVideoPlayer
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.post.model.PostViewModel
import com.dorririo.matuan.ui.widget.expand.ExpandableTextView

import unnamed.AccountHolder
import unnamed.AutoPlayItem
import unnamed.ImageSpan as CenterImageSpan
import unnamed.ChangePlayerListener
import unnamed.DateFormatter
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity
import unnamed.ImageLoader
import unnamed.FeedItemBinding
import unnamed.Logger
import unnamed.LoginAction
import unnamed.AnalyticUtils
import unnamed.AutoPlayListener
import unnamed.PageTracker
import unnamed.PlayerFactory
import unnamed.PreloadItem
import unnamed.SpanHelper
import unnamed.ToastUtils
import unnamed.VideoPreloadCache
import unnamed.VideoRequest

import org.json.JSONObject
import com.zhihu.android.sugaradapter.Layout

/**
 * The owner sets the listener fields through the setters at the end; changePlayerListener and
 * listener receive playback events, and videoCallback is handed to the player on each bind.
 */
@Layout(R.layout.item_post_view)
open class PostViewHolder(view: View) : BaseMamaViewHolder<Post>(view),
  PreloadItem, MamaVideoPlayer.PlayStateListener, AutoPlayItem {
  /**
   * Created once per holder from the item view; every view access below goes through it.
   */
  val binding = FeedItemBinding.bind(view)
  /** The post bound now, the list it sits in and its model: the more and menu listeners use them. */
  val currentPost: Post get() = data
  val adapter get() = parentAdapter
  /**
   * ViewModelProvider returns the same PostViewModel instance for the same store owner, so each
   * access reaches one shared model.
   */
  @get:JvmName("postViewModel") val viewModel get() = getViewModel()
  /**
   * Each of these three extras is read from the parent adapter on first access and kept for the
   * holder's lifetime, so a later change to the extra is not seen.
   */
  private val rootPage: String? by lazy { parentAdapter.getExtra("__post_from") as String? }
  private val fromPage: String? by lazy { parentAdapter.getExtra("__post_from_page") as String? }
  /**
   * Only the value "my" changes the view: onUpdateData then shows the creation time.
   */
  private val stateFrom: String? by lazy { parentAdapter.getExtra("__state_from") as String? }
  /**
   * Replaced with a new adapter on every bind; reading it before the first bind throws.
   */
  private lateinit var gridAdapter: PostImageAdapter
  private var changePlayerListener: ChangePlayerListener? = null
  private var listener: MamaVideoPlayer.PlayStateListener? = null
  private var autoPlayListener: AutoPlayListener? = null
  private var videoCallback: MamaVideoPlayer.Listener? = null
  /**
   * The detector reads data at event time, so it always acts on the post bound now; a confirmed
   * single tap waits out the double-tap window, so a double tap likes without also opening the
   * detail page.
   */
  private val gestureDetector = GestureDetector(context,
    object : GestureDetector.SimpleOnGestureListener() {
      override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        gotoDetail(data)
        return true
      }

      override fun onDoubleTap(e: MotionEvent): Boolean {
        like(data)
        return true
      }
    })
  private val logTag = "autoplay_viewholder"

  @SuppressLint("SetTextI18n")
  override fun onBindData(post: Post) {
    // Compares the logged-in user id with the post's mid to decide which menu the more button
    // opens.
    val isSelf = AccountHolder.getUserId() == post.mid
    gridAdapter = PostImageAdapter(post)
    // Returning true consumes every touch on the row, so taps reach the row only through the
    // gesture detector.
    itemView.setOnTouchListener { _, event ->
      gestureDetector.onTouchEvent(event)
      return@setOnTouchListener true
    }
    ImageLoader.loadAvatar(binding.avatar, post.member)
    binding.name.text = data.member?.buildOfficialName(context)
    listOf(binding.avatar, binding.name).forEach { view ->
      view.setOnClickListener { gotoDetail(post) }
    }
    // The author's own posts always get the edit menu; other posts get the share menu unless the
    // adapter sets "__state_hide_more", and the topicdetail branch below hides the button in
    // either case.
    if (isSelf) {
      binding.more.visibility = View.VISIBLE
      binding.more.setOnClickListener(MoreClickListener(this))
    } else {
      if (parentAdapter.getBooleanExtra("__state_hide_more", false)) {
        binding.more.visibility = View.GONE
      } else {
        binding.more.visibility = View.VISIBLE
        binding.more.setOnClickListener(ShareMenuClickListener(this, post))
      }
    }
    // pid and tid go to the grid adapter together with the page names.
    val bundle = JSONObject()
    bundle.put("pid", data.id)
    bundle.put("tid", data.tid)
    gridAdapter.setUp(fromPage, rootPage, "post", bundle)
    binding.gridImages.setAdapter(gridAdapter)
    val imageArray = post.mediaList
    when {
      // With no media, both the grid and the player are hidden.
      imageArray.isNullOrEmpty() -> {
        binding.gridImages.visibility = View.GONE
        binding.videoPlayer.visibility = View.GONE
      }
      else -> {
        val filterImages = ArrayList<Image>()
        val uris = ArrayList<Uri>()
        // Only items of type 2 or 1 are kept, in their original order; items of any other type are
        // dropped.
        imageArray.forEach { item ->
          when {
            (item.type == 2) -> {
              filterImages.add(item)
              if (item.source != null) {
                uris.add(Uri.parse(item.source!!.url))
              }
            }
            (item.type == 1) -> {
              filterImages.add(item)
            }
          }
        }
        when {
          // A single item gets its own sizing before the data is set.
          filterImages.size == 1 -> {
            PostImageAdapter.sizeSingleImage(binding.gridImages, filterImages)
          }
        }
        // The grid receives the images even when the player is shown instead.
        binding.gridImages.setImagesData(filterImages)
        // Only the first kept item is checked: when it has a video with qualities and is not a
        // gif, the player shows that one item and the grid is hidden, so for [video, image] the
        // image is not shown.
        when {
          (filterImages.isNotEmpty() && filterImages[0].video != null && filterImages[0].video!!.qualities != null &&
            filterImages[0].format != Media.gifFormat) -> {
            binding.gridImages.visibility = View.GONE
            binding.videoPlayer.visibility = View.VISIBLE
            val image = filterImages[0]
            binding.videoPlayer.bind(image,
              post, videoCallback, this, fromPage, rootPage)
          }
          else -> {
            binding.videoPlayer.visibility = View.GONE
            binding.gridImages.visibility = View.VISIBLE
          }
        }
      }
    }
    // The title and summary are joined with three spaces, and the title span covers only the
    // title: "A" and "B" give "A   B" with the span on 0..1; an empty title gives just the summary
    // and a 0..0 span.
    val title = post.title ?: ""
    val subTitle = post.summary?.allContent ?: ""
    val ssb = SpannableStringBuilder("$title${if (title.isEmpty()) "" else "   "}$subTitle").also {
      it.setSpan(SpanHelper(), 0, title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    when {
      // Hidden only when both the title and the summary are empty.
      ssb.isEmpty() -> {
        binding.expandText.visibility = View.GONE
      }
      else -> {
        binding.expandText.visibility = View.VISIBLE
        binding.expandText.setText(ssb)
        // Rows without media allow 8 collapsed lines and rows with media allow 5.
        binding.expandText.setMaxCollapsedLines(if (imageArray.isNullOrEmpty()) 8 else 5)
        binding.expandText.setExpandable(false)
        binding.expandText.setTextColor(R.color.CT_2)
        binding.expandText.setAllLineSpacing(1.0f, 1.2f)
        binding.expandText.setAllTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // Taps and double taps on the text match the row gestures: a tap opens the detail page and
        // a double tap likes.
        binding.expandText.setExpandableAction(object : ExpandableTextView.ExpandListener {
          override fun onTextClick() {
            gotoDetail(post)
          }

          override fun onTextDoubleClick() {
            like(post)
          }

          override fun onExpandStateChanged(expand: Boolean) {
          }

          override fun onTextLongClick() {

          }
        })
      }
    }
    val colum = post.summary
    // The tips bar appears only when the summary exists and bombCnt is above 0.
    when {
      (colum == null || colum.bombCnt <= 0) -> {
        binding.tipsLayout.visibility = View.GONE
      }
      else -> {
        binding.tipsLayout.visibility = View.VISIBLE
        val columData = colum
        val columName = columData.bombCont
        val columCounts = columData.bombCnt
        // 前 4 个占位字符替换为图标
        val columTitleSpan = SpannableStringBuilder("\$\$\$\$$columName")
        val image = CenterImageSpan(context, R.drawable.ic_tips)
        // The right padding of 8dp sets the icon apart from the name text.
        image.setPadding(0, 0, dp2px(8f), 0)
        columTitleSpan.setSpan(image, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.tips.text = columTitleSpan
        binding.tipsCount.text = "${columCounts}个雷区"
        // The count is added to the label only when it is above 0.
        binding.tipsVote.text = if (columData.feel > 0) "同感 ${columData.feel}" else "同感"
        binding.tipsVote.isSelected = columData.feeled > 0
        // The toggle is optimistic: the request is sent and the local count changes at once
        // without waiting for a result. For example, feel 3 and feeled 1 become feel 2 and feeled
        // 0, with the label showing the new count; the count never drops below 0. The changes are
        // written to the post's summary object, so a later rebind of the same post shows them.
        binding.tipsVote.setOnClickListener {
          when (columData.feeled > 0) {
            true -> {
              getViewModel().feelCancelLike(post.id, columData.bombId)
              columData.feel = (columData.feel - 1).coerceAtLeast(0)
              columData.feeled = 0
            }
            false -> {
              getViewModel().feelLike(post.id, columData.bombId)
              columData.feel = (columData.feel + 1).coerceAtLeast(0)
              columData.feeled = 1
            }
          }
          binding.tipsVote.isSelected = columData.feeled > 0
          binding.tipsVote.text = if (columData.feel > 0) "同感 ${columData.feel}" else "同感"
        }
      }
    }
    listOf(binding.likeLayout, binding.like).forEach { view ->
      view.setOnClickListener { like(post) }
    }
    binding.collect.setOnClickListener { collect(post) }
    binding.review.setOnClickListener { gotoDetail(post) }
    binding.reviewLayout.setOnClickListener { gotoDetail(post) }
    // On the topic detail page the more button and the topic are hidden, and the bible badge moves
    // to bibleTopic; elsewhere bible shows when isBible is 1.
    if (TextUtils.equals(rootPage, "topicdetail")) {
      binding.more.visibility = View.GONE
      binding.topic.visibility = View.GONE
      binding.bibleTopic.visibility = if (post.isBible != 1) View.GONE else View.VISIBLE
      binding.bible.visibility = View.GONE
    } else {
      binding.bible.visibility = if (post.isBible != 1) View.GONE else View.VISIBLE
      binding.bibleTopic.visibility = View.GONE
    }
    // Fills the counters and selected states through the same path that like and collect use.
    onUpdateData(post)
    // Missing page names are reported as "other".
    val statistic = HashMap<String, String>()
    statistic["cur_page"] = rootPage ?: "other"
    statistic["from_page"] = fromPage ?: "other"
    post.expose(itemView, lifeHolder, statistic)
  }

  fun videoPlayerView(): View? {
    // Returns null only when the player is GONE; an INVISIBLE player is still returned.
    return when (binding.videoPlayer.visibility == View.GONE) {
      true -> null
      false -> binding.videoPlayer
    }
  }

  override fun onUpdateData(post: Post): Boolean {
    // While the like animation runs, the static like image stays hidden so it does not cover the
    // animation; the animation's end listener calls this method again to bring the image back.
    when {
      !binding.likeLottie.isAnimating -> {
        binding.likeLottie.visibility = View.GONE
        binding.likeImage.isSelected = post.liked == 1
        binding.likeImage.visibility = View.VISIBLE
      }
      else -> {
        binding.likeImage.visibility = View.GONE
      }
    }
    // Negative counts are clamped to 0, and any count below 1 shows a text label instead of a
    // number: likes 0 shows the label and likes 12 shows "12".
    val likes = post.likes.coerceAtLeast(0L)
    val replyCount = post.reviews.coerceAtLeast(0L)
    val shareCount = post.share.coerceAtLeast(0L)
    val collectCount = post.favors.coerceAtLeast(0)
    binding.like.text = when (likes < 1L) {
      true -> "点赞"
      else -> "$likes"
    }
    binding.review.text = when (replyCount < 1L) {
      true -> "评论"
      else -> "$replyCount"
    }
    binding.collect.text = when (collectCount < 1) {
      true -> "收藏"
      else -> "$collectCount"
    }
    binding.like.isSelected = post.liked == 1
    binding.collect.isSelected = post.favored == 1
    when {
      stateFrom == "my" -> {
        // ct is multiplied by 1000 before formatting, so a value of 5 is passed as 5000.
        val time = data.ct * 1000L
        val timeText = DateFormatter.format(time)
        binding.createTime.text = timeText
        binding.createTime.visibility = View.VISIBLE
      }
      else -> {
        binding.createTime.visibility = View.GONE
      }
    }
    // Always returns true.
    return true
  }

  override fun onViewDetachedFromWindow() {
    super.onViewDetachedFromWindow()
    Logger.d(logTag, "onViewDetachedFromWindow  ${data.id}")
  }

  override fun onViewAttachedToWindow() {
    super.onViewAttachedToWindow()
    // Seen posts are reported by the exposure that bind starts (post.expose).
  }

  /**
   * Start and resume report this row's adapterPosition, so the listener knows which row is
   * playing.
   */
  override fun onPlayStart() {
    changePlayerListener?.onChangePlayer(adapterPosition)
    listener?.onPlayStart()
  }

  override fun onPlayStop() {
    // Stop reports -1 in place of adapterPosition.
    changePlayerListener?.onChangePlayer(-1)
    listener?.onPlayStop()
  }

  override fun onPlayResume() {
    changePlayerListener?.onChangePlayer(adapterPosition)
    listener?.onPlayResume()
  }

  override fun onResumePlay(position: Int): Boolean {
    Log.e(logTag, "onResumePlay: ${adapterPosition} --- $position ++${data.id}")
    // Resumes only a visible player, and reports true either way.
    when (binding.videoPlayer.visibility == View.VISIBLE) {
      true -> {
        binding.videoPlayer.resume()
      }
      else -> {}
    }
    return true
  }

  override fun checkPlay(position: Int): Boolean {
    // Playback continues only when the position matches adapterPosition. Any other position stops this player
    // and returns false.
    return when (adapterPosition == position) {
      true -> true
      else -> {
        binding.videoPlayer.stop()
        false
      }
    }
  }

  override fun onPausePlay(position: Int): Boolean {
    Log.e(logTag, "onPausePlay: ${adapterPosition} - $position ++ ${data.id}")
    // Pauses without checking the position and always returns true.
    binding.videoPlayer.pause()
    return true
  }

  override fun onPreLoad(position: Int) {
    super<PreloadItem>.onPreLoad(position)
    // Unlike bind, which plays only the first item, preloading walks every media item; for each
    // one it takes the first URL of the first quality, and items lacking a video, qualities or
    // URLs are skipped.
    val imageArray = data.mediaList
    if (imageArray != null) {
      imageArray.forEach { item ->
        val playKey = item.getMediaId()
        val video = item.getMediaVideo()
        if (video != null) {
          if (!video.qualities.isNullOrEmpty()) {
            val defaultVideo = video.qualities!![0]
            if (!defaultVideo.urls.isNullOrEmpty()) {
              val distUrl = defaultVideo.urls!![0]
              val playItem = PlayerFactory.createUrlItem(playKey, distUrl.url, distUrl.uniqueKey, distUrl.expired)
              Logger.d(logTag, "onPreLoad${distUrl.url}")
              VideoPreloadCache.getInstance().preload(VideoRequest(playItem), null)
            }
          }
        }
      }
    }
  }

  private fun getViewModel(): PostViewModel {
    // The context must implement ViewModelStoreOwner; otherwise the cast throws.
    return ViewModelProvider(context as ViewModelStoreOwner).get(PostViewModel::class.java)
  }

  private fun gotoDetail(post: Post) {
    val intent = Intent(context, DetailActivity::class.java)
    // The whole post is passed under "__intent_data" along with the page source.
    intent.putExtra("__intent_data", post)
    AnalyticUtils.addPageSource(intent, null, rootPage)
    when {
      // When no activity can be found from the context, the activity is started in a new task,
      // which Android requires when starting an activity from a context that is not an activity.
      Mama.getActivityFromContext(context) == null -> intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    when {
      // The two-argument startActivity with a null options bundle exists only from API 16, so
      // older versions use the one-argument call.
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ->
        context.startActivity(intent, null)
      else -> context.startActivity(intent)
    }
  }

  /**
   * 点赞
   */
  private fun like(post: Post) {
    // The page name is fixed before the lambda is built, and "other" stands in when it is null.
    val captureRootPage = rootPage ?: "other"
    try {
      // This does nothing unless a FragmentActivity is found. The block given to LoginAction calls
      // like(post) again.
      val checkLogin: (FragmentActivity?) -> Unit = { activity ->
        when {
          activity != null -> {
            val loginIntent = Intent(context, LoginActivity::class.java)
              .putExtra("from", "")
              .putExtra("source", "like")
            AnalyticUtils.addPageSource(loginIntent, null, captureRootPage)
            LoginAction(activity, loginIntent) { like(post) }.launch { }
          }
        }
      }
      when {
        (AuthManager.isLoggedIn()) -> {
          try {
            when {
              (AccountHolder.getMember()?.isreg == 1) -> {
                val lottieView = binding.likeLottie
                // Taps are ignored while the animation plays, so repeated taps cannot toggle the
                // like again before it ends.
                when (lottieView.isAnimating) {
                  true -> return
                  else -> {}
                }
                when {
                  (post.liked == 1) -> {
                    // Unliking plays no animation: the request is sent and the count drops at
                    // once, never below 0, so likes 1 becomes 0 and the text label returns.
                    getViewModel().postCancelLike(post.id)
                    post.likes = (post.likes - 1L).coerceAtLeast(0L)
                    post.liked = 0
                  }
                  else -> {
                    // Liking swaps the static image for the animation before the request is sent.
                    binding.likeImage.visibility = View.GONE
                    binding.likeLottie.visibility = View.VISIBLE
                    binding.likeLottie.playAnimation()
                    // A new listener is added on every like. Each one refreshes the view for the
                    // bound post when the animation ends, then removes itself.
                    binding.likeLottie.addAnimatorListener(object : Animator.AnimatorListener {
                      override fun onAnimationRepeat(p0: Animator) = Unit

                      override fun onAnimationEnd(p0: Animator) {
                        binding.likeLottie.removeAnimatorListener(this)
                        onUpdateData(data)
                      }

                      override fun onAnimationCancel(p0: Animator) = Unit

                      override fun onAnimationStart(p0: Animator) = Unit

                    })
                    // Optimistic like: the count rises and liked is set without waiting for the
                    // request's result.
                    getViewModel().postLike(post.id, fromPage, rootPage)
                    post.likes = (post.likes + 1L).coerceAtLeast(0L)
                    post.liked = 1
                  }
                }
                // Called during the animation, this refreshes the counts while keeping the static
                // image hidden.
                onUpdateData(post)
              }
              else -> {
                val activity = Mama.getActivityFromContext(context)
                if (activity is FragmentActivity) {
                  LoginAction(activity,
                    Intent(context, ProfileActivityNew::class.java)) { like(post) }.launch { }
                }
              }
            }
          } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithProfileMember", e)
          }
        }
        else -> {
          // Without a login, the login screen opens with source "like", but only when the context
          // leads to a FragmentActivity.
          checkLogin(Mama.getActivityFromContext(context) as? FragmentActivity)
        }
      }
    } catch (e: Throwable) {
      e.printStackTrace()
      XlogHelper.logError("tryActionWithLogin", e)
    }
  }

  /**
   * 收藏
   */
  private fun collect(post: Post) {
    // Unlike like, collect changes local state only after the request's callback reports no error.
    val captureRootPage = rootPage ?: "other"
    try {
      val checkLogin: (FragmentActivity?) -> Unit = { activity ->
        when {
          activity != null -> {
            val loginIntent = Intent(context, LoginActivity::class.java)
              .putExtra("from", "")
              .putExtra("source", "collect")
            AnalyticUtils.addPageSource(loginIntent, null, captureRootPage)
            LoginAction(activity, loginIntent) { collect(post) }
              .launch { }
          }
        }
      }
      when {
        AuthManager.isLoggedIn() -> {
          // Cancelling a collect skips the isreg check; on an error it changes nothing and shows
          // no message.
          if (post.favored == 1) {
            getViewModel().postCancelCollect(post.id) { e ->
              when (e) {
                null -> {
                  post.favored = 0
                  post.favors = (post.favors - 1).coerceAtLeast(0)
                  onUpdateData(post)
                }
              }
            }
          } else {
            try {
              when {
                (AccountHolder.getMember()?.isreg == 1) -> {
                  // Collecting needs isreg 1; on success favored and the count rise and a success
                  // toast shows, and on an error a failure toast shows and the post stays as it
                  // was.
                  getViewModel().postCollect(post.id, fromPage, rootPage) { e ->
                    when (e) {
                      null -> {
                        post.favored = 1
                        post.favors = (post.favors + 1).coerceAtLeast(0)
                        ToastUtils.show("收藏成功")
                        onUpdateData(post)
                      }
                      else -> {
                        ToastUtils.show("收藏失败")
                      }
                    }
                  }
                }
                else -> {
                  // Members whose isreg is not 1 are sent to the profile screen, and the collect
                  // is repeated after that action completes.
                  val activity = Mama.getActivityFromContext(context)
                  if (activity is FragmentActivity) {
                    val profileIntent = Intent(
                      context,
                      ProfileActivityNew::class.java)
                    LoginAction(activity, profileIntent) { collect(post) }.launch { }
                  }
                }
              }
            } catch (e: Throwable) {
              e.printStackTrace()
              XlogHelper.logError("tryActionWithProfileMember", e)
            }
          }
        }
        else -> {
          // Without a login, the login screen opens with source "collect", again only when a
          // FragmentActivity is found.
          checkLogin(Mama.getActivityFromContext(context) as? FragmentActivity)
        }
      }
    } catch (e: Throwable) {
      e.printStackTrace()
      XlogHelper.logError("tryActionWithLogin", e)
    }
  }

  /**
   * set Play Pos Listener
   */
  fun setChangePlayerListener(changeListener: ChangePlayerListener) {
    this.changePlayerListener = changeListener
  }

  /**
   * MamaVideoPlayer 播放状态监听
   */
  fun setListener(listener: MamaVideoPlayer.PlayStateListener) {
    this.listener = listener
  }

  /**
   * The list's autoplay, which drives this row through its AutoPlayItem calls.
   */
  fun setAutoPlayListener(listener: AutoPlayListener) {
    this.autoPlayListener = listener
  }

  /**
   * Handed to the row's player at the next bind: its play, full-screen and dismiss events.
   */
  fun setVideoCallback(callback: MamaVideoPlayer.Listener) {
    this.videoCallback = callback
  }
}
