/*
 * Shows a full-screen, swipeable viewer for a list of media items passed in the intent, with a
 * download button and a view-time report for each item. MediaPagerAdapter asks createFragment for
 * one page per item. pageListener tracks the selected item, reports how long the previous item was
 * viewed and resets the download controls. A download button or a fragment's onSave leads to a
 * permission request, then to downloadMedia, whose progress only shows while its url matches
 * currentUrl. onCreate must run setupPager before updateControls, and updateControls before
 * hideDownloadLayouts, because each step reads state the one before it sets.
 */
package com.dorririo.matuan.ui.media

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.BarHide
import com.liulishuo.okdownload.StatusUtil
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.app.MamaFragmentStatePagerAdapter
import com.dorririo.matuan.ui.media.video.MockVideoProvider
import unnamed.ActivityHelper
import com.dorririo.matuan.databinding.ActivityMediaBinding
import unnamed.BaseActivity
import unnamed.MediaDownloader
import unnamed.DownloadStatusListener
import unnamed.ImagePreviewFragment
import unnamed.MediaCache
import unnamed.BaseMediaFragment
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.PlayReporter
import unnamed.PostCopyDialog
import com.gyf.immersionbar.BarProperties
import com.gyf.immersionbar.ImmersionBar
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.gyf.immersionbar.OnBarListener

class MediaActivity : BaseActivity(), BaseMediaFragment.Callback {

    private lateinit var binding: ActivityMediaBinding
    /**
     * Set on every page selection and cleared in onDestroy; when it is non-null, onPause and a
     * page change report how long it was viewed.
     */
    var currentMedia: Media? = null
    /**
     * Start of the current viewing interval; page selection and onResume reset it, so time spent
     * paused is not reported.
     */
    var viewStartTime = 0L
    var mediaList: ArrayList<Media>? = null
    /**
     * These extras are read from the intent on first use; they are null when missing or not a
     * String, and callers fall back to "other" or "".
     */
    private val extraValue by lazy { intent?.extras?.get("__intent_extra") as? String }
    private val extraFrom by lazy { intent?.extras?.get("__intent_from") as? String }
    private val extraReport by lazy { intent?.extras?.get("__intent_report") as? String }
    /**
     * 2 drives the image controls and 1 the video controls; it stays 2 until updateControls takes
     * the first item's type.
     */
    private var mediaType = 2
    /**
     * Cache key of the selected item; download progress for any other url is ignored.
     */
    private var currentUrl: String = ""
    /**
     * toString on a missing extra yields "null"; updateControls only checks whether this equals
     * "publish".
     */
    private var source: String = ""
    /**
     * updateControls forces this to false for the publish source; onSave and
     * requestStoragePermission then return early.
     */
    private var isExtendData: Boolean = true//是否允许保存 false：不允许 true：允许

    /**
     * Has one page per list entry and leaves the choice of fragment type to the activity.
     */
    private class MediaPagerAdapter(
        private val activity: MediaActivity,
        private val list: ArrayList<Media>,
        manager: FragmentManager,
        behavior: Int
    ) : MamaFragmentStatePagerAdapter(manager, behavior) {

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Fragment {
            return activity.createFragment(list[position])
        }
    }

    private val pageListener = object : ViewPager.OnPageChangeListener{
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        @SuppressLint("SetTextI18n")
        override fun onPageSelected(position: Int) {
            // An empty list has no item to select, so nothing is recorded or reset.
            if (mediaList != null && mediaList!!.isEmpty()) {
                return
            }
            // The position check keeps the index inside the list, and reselecting the same item
            // does not report its time twice.
            if (currentMedia != null && position < (mediaList?.size ?: 0) && currentMedia != mediaList!![position]) {
                recordView(currentMedia!!)
            }
            currentMedia = mediaList?.get(position)
            currentUrl = currentMedia?.let { MediaDownloader.buildCacheKey(it) }.toString()
            viewStartTime = System.currentTimeMillis()

            // For example, position 2 in a pager of 5 reads "3/5"; a single page shows no counter.
            if (binding.pager.adapter!!.count > 1){
                binding.pageIndex.text = "${position+1}/${binding.pager.adapter?.count}"
            }else{
                binding.pageIndex.text = ""
            }

            // A new page shows the download button again with progress hidden, because progress
            // for the old url is now filtered out.
            if (mediaType == 2){
                binding.downloadPic.visibility = View.VISIBLE
                binding.processPic.visibility = View.GONE
            }else if(mediaType == 1){
                binding.downloadVideo.visibility = View.VISIBLE
                binding.processVideo.visibility = View.GONE
            }


        }
        override fun onPageScrollStateChanged(state: Int) {

        }

    }

    override fun finish() {
        super.finish()
        // Turns off the exit animation, matching the zero transition used on entry.
        overridePendingTransition(0, 0)
    }

    /**
     * One shared player controller is given to every video and GIF page; onPause pauses it and
     * onDestroy releases it.
     */
    private val videoProvider = MockVideoProvider()

    private fun createFragment(media: Media): Fragment {
        // Type 1 gets VideoFragment. A type 2 "gif" gets GifVideoFragment if it has a video, else
        // ImagePreviewFragment. Everything else gets ImageFragment.
        val fragment = when (media.getMediaType()) {
            1 -> {
                VideoFragment.newInstance(
                    media,
                    videoProvider.controller,
                    extraValue ?: "other",
                    extraReport ?: "",
                    extraFrom ?: "other"
                )
            }
            2 -> {
                when (media.getMediaFormat()) {
                    "gif" -> {
                        val mediaVideo = media.getMediaVideo()
                        if (mediaVideo != null) {
                            GifVideoFragment.newInstance(media, videoProvider.controller)
                        } else {
                            ImagePreviewFragment.newInstance(media)
                        }
                    }
                    else -> ImageFragment.newInstance(media)
                }
            }
            else -> ImageFragment.newInstance(media)
        }
        // Fragments call back into this activity, for example onSave.
        fragment.setCallback(this)
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val listener = object : ActivityHelper.Listener {
            override fun onEvent() {}
        }
        ActivityHelper.register(this, listener)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The entry animation is turned off before super.onCreate, so the viewer appears without a
        // transition.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)

        source = intent.extras?.getString("__media_extend_data").toString()
        isExtendData = intent.extras?.getBoolean("__extend_data", true) ?: true
        binding = ActivityMediaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // When the bar sizes are known, the header is padded below the status bar and the
        // interaction bar is lifted above the navigation bar.
        val config = ImmersionBar.with(this)
        config.setOnBarListener(object : OnBarListener {
            override fun onBarChange(px: BarProperties) {
                binding.header.setPadding(0, px.statusBarHeight, 0, 0)
                val layoutParams: ConstraintLayout.LayoutParams =
                    binding.interaction.layoutParams as ConstraintLayout.LayoutParams
                val dip = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    Resources.getSystem().displayMetrics
                ).toInt()
                // The bar is lifted by px.navigationBarHeight plus 8dp in system display metrics,
                // e.g. 22 px at density 2.75.
                layoutParams.bottomMargin = px.navigationBarHeight + dip
                binding.interaction.layoutParams = layoutParams
            }
        })
        config.hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
        config.transparentBar()
        config.init()
        // setupPager fills mediaList, which updateControls needs to pick mediaType; updateControls
        // may clear isExtendData, which hideDownloadLayouts then checks.
        setupPager()
        updateControls()
        hideDownloadLayouts();
    }

    private fun setupPager() {
        // A missing list leaves an empty pager; a missing index defaults to 0.
        val list = intent.getParcelableArrayListExtra<Media>("__intent_list")
        val index = intent.getIntExtra("__intent_index", 0)
        val media = ArrayList<Media>().apply {
            list?.forEach {
                add(it)
            }
        }
        mediaList = media
        val adapter = MediaPagerAdapter(this, media, supportFragmentManager, 1)
        // Up to five pages on each side of the current one stay created.
        binding.pager.offscreenPageLimit = 5
        binding.pager.adapter = adapter
        // The page listener is only attached in onResume, and setCurrentItem(0) on a new pager
        // does not count as a change, so the first selection is applied by hand.
        pageListener.onPageSelected(index);
        binding.pager.setCurrentItem(index, false)

        val view = binding.pager
        val viewTreeObserver = view.viewTreeObserver
        // The fragment at the starting index is told once about the pager's first layout.
        viewTreeObserver.addOnGlobalLayoutListener(
            FirstLayoutListener(
                view,
                viewTreeObserver,
                this,
                adapter,
                index
            )
        )
    }

    /**
     * Removes itself after its first call, so onFirstLayout reaches only the starting page's
     * fragment, and only if that fragment is a BaseMediaFragment.
     */
    private inner class FirstLayoutListener(
        private val view: View,
        private val observer: ViewTreeObserver,
        private val activity: MediaActivity,
        private val pagerAdapter: MediaPagerAdapter,
        private val index: Int
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        @SuppressLint("ObsoleteSdkInt")
        override fun onGlobalLayout() {
            val sdk = Build.VERSION.SDK_INT
            val fragment = pagerAdapter.getFragment(index)
            if (fragment is BaseMediaFragment) {
                val listener = object : ActivityHelper.Listener {
                    override fun onEvent() {}
                }
                ActivityHelper.register(activity, listener)
                fragment.onFirstLayout()
            }
            // An observer that is no longer alive cannot remove listeners, so removal goes through
            // the view's current observer; the method name depends on the API level.
            if (observer.isAlive) {
                if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(this)
                } else {
                    observer.removeGlobalOnLayoutListener(this)
                }
            } else {
                if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    view.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
            }
        }
    }

    override fun onDestroy() {
        // Clears the media cache, releases the player and cancels all downloads before the
        // activity goes away.
        MediaCache.clear();
        videoProvider.release()
        currentMedia = null
        MediaDownloader.cancelAll();
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // While paused, page changes are not tracked; the video is paused and the current item's
        // viewing time is reported.
        binding.pager.removeOnPageChangeListener(pageListener)
        videoProvider.controller.setPlaying(false, true);
        currentMedia?.let {
            recordView(it)
        }
    }

    override fun onResume() {
        super.onResume()
        viewStartTime = System.currentTimeMillis()
        binding.pager.addOnPageChangeListener(pageListener)
    }



    private fun downloadMedia(media: Media?) {
        if (media == null) return;
        MediaDownloader.downloadMedia(media, object : DownloadStatusListener() {
            // The listener serves any download, so updates whose url is not the selected item's
            // cache key are ignored.
            override fun onProgress(currentLength: Long, totalLength: Long, url: String) {
                if(currentUrl != url){
                    return
                }
                // For example, 512 of 2048 bytes gives 25; a total of 0 shows 0 and avoids
                // dividing by zero.
                val process = if(totalLength != 0L)  ((100f * currentLength / totalLength).toInt()) else 0
                if (mediaType == 2){
                    binding.downloadPic.visibility = View.GONE
                    binding.processPic.visibility = View.VISIBLE
                    binding.processPic.progress = process
                } else if(mediaType == 1) {
                    binding.downloadVideo.visibility = View.GONE
                    binding.processVideo.visibility = View.VISIBLE
                    binding.processVideo.progress = process
                }
            }

            override fun onPending(status: StatusUtil.Status?, info: BreakpointInfo?) {
                // If the file already exists, the controls are left as they are; otherwise the
                // download button comes back.
                info?.file?.let {
                    if(it.exists()){
                        return
                    }
                }
                if (mediaType == 2){
                    binding.processPic.visibility = View.GONE
                    binding.downloadPic.visibility = View.VISIBLE
                } else if(mediaType == 1) {
                    binding.processVideo.visibility = View.GONE
                    binding.downloadVideo.visibility = View.VISIBLE
                }
            }

            // Unlike onProgress, this does not check the url; it resets whichever control set
            // mediaType selects.
            override fun onCompleted() {
                if (mediaType == 2){
                    binding.processPic.progress = 100
                    binding.processPic.visibility = View.GONE
                    binding.downloadPic.visibility = View.VISIBLE;
                } else if(mediaType == 1){
                    binding.processVideo.progress = 100
                    binding.processVideo.visibility = View.GONE
                    binding.downloadVideo.visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     *保存逻辑封装
     **/
    private fun updateControls(){
        // Only the first item decides the controls for the whole list; an empty list keeps images
        // (2).
        if (mediaList != null && mediaList!!.size > 0) {
            mediaType = mediaList!![0].getMediaType()
        }
        val isImage = mediaType == 2
        val isVideo = mediaType == 1
        if (isImage){
            binding.downloadVideoLayout.visibility = View.GONE
            binding.downloadPicLayout.visibility = View.VISIBLE
            binding.back.visibility = View.GONE
            binding.pageIndex.visibility = View.VISIBLE
            binding.bottomImg.visibility = View.VISIBLE
        } else if (isVideo){
            binding.downloadPicLayout.visibility = View.GONE
            binding.downloadVideoLayout.visibility = View.VISIBLE
            binding.pageIndex.visibility = View.GONE
            binding.back.visibility = View.VISIBLE
            binding.bottomVideo.visibility = View.VISIBLE
            // Only the video layout shows a back button, and it closes the viewer.
            binding.back.setOnClickListener {

                finish()
            }

        }
        // 保存点击
        val array = arrayOf(binding.downloadPic, binding.downloadVideo)
        // The image and video buttons both lead to the same permission request.
        for (item in array) {
            item.setOnClickListener {
                requestStoragePermission()
            }
        }
        //publish 来源不支持下载
        if(source == "publish"){
            // Also hides the interaction bar; because isExtendData is now false,
            // hideDownloadLayouts and later save requests have nothing to do.
            isExtendData = false;
            binding.interaction.visibility = View.GONE
            binding.downloadVideoLayout.visibility = View.GONE
            binding.downloadPicLayout.visibility = View.GONE
            return;
        }
    }

    /**
     * Hides both download layouts when saving is not allowed by the intent extra or by the publish
     * source.
     */
    private fun hideDownloadLayouts(){
        if(isExtendData == false){
            binding.downloadPicLayout.visibility = View.GONE
            binding.downloadVideoLayout.visibility = View.GONE
            return;
        }
    }

    private fun requestStoragePermission() {
        if(isExtendData == false){
            return;
        }
        PermissionHelper.request(this, object : PermissionCallback {
            override fun onGranted() {
                // Uses the pager's position when permission is granted, not when the button was
                // pressed, and checks it against the list size.
                if(mediaList != null && binding.pager.currentItem < (mediaList?.size ?: 0)){
                    val item = mediaList?.get(binding.pager.currentItem)
                    if(item != null){
                        val adapter = binding.pager.adapter as MamaFragmentStatePagerAdapter
                        adapter.getFragment(binding.pager.currentItem)
                        downloadMedia(item)
                    }

                }
            }
        })
    }

    /**
     * A fragment calls this; if saving is allowed and the activity is not finishing, it opens a
     * dialog whose action requests permission.
     */
    override fun onSave() {
        if(isExtendData == false){
            return;
        }
        try {
            if(isFinishing) return;
            PostCopyDialog.create(binding.root,
                call = {
                    requestStoragePermission()

                }
            )
        }catch (e:Exception){

        }
    }

    /**
     * 上报当前媒体的浏览时长（视频除外）
     */
    fun recordView(media: Media) {
        // An empty or missing extraValue is reported as "other"; extraReport is passed on as it
        // is, even if null.
        if (media.getMediaType() != 1) {
            PlayReporter.reportView(
                media.getMediaId(),
                viewStartTime,
                System.currentTimeMillis(),
                if (extraValue.isNullOrEmpty()) "other" else extraValue.toString(),
                extraFrom ?: "other",
                extraReport
            )
        }
    }

	/**
     * dragged 为 true 时隐藏标题及底部交互栏并清空背景色，为 false 时恢复显示及黑色背景
     */
    fun setChromeVisible(dragged: Boolean) {
        //view拖拽下拉时，整个背景为黑色，此时选中隐藏view要把背景色值清空
        if (dragged){
            // 0x0000 is fully transparent; INVISIBLE keeps the header and bar in the layout, so
            // nothing shifts while the view is dragged.
            binding.root.setBackgroundColor(0x0000)
            binding.header.visibility = View.INVISIBLE
            binding.interaction.visibility = View.INVISIBLE
        }else{
            binding.root.setBackgroundColor(0xFF000000.toInt())
            binding.header.visibility = View.VISIBLE
            binding.interaction.visibility = View.VISIBLE
        }
    }

}
