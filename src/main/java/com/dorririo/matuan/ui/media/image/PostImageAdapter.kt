/*
 * Binds a post's images into a nine-grid cell by cell and opens a full-screen viewer when one is
 * tapped. `configure` or `setUp` stores the origin, owner, report and grid type, and the later
 * bind and click callbacks read them. `bindImage` picks a badge type and text for each cell and
 * then loads a preview at the cell's pixel size. `onImageClick` records the on-screen bounds of
 * each cell into the shared `Image` objects. It then starts either `FullVideoActivity` or
 * `MediaActivity` with those objects and the stored fields. The `GridSizer` helpers size a
 * single-image grid from the first item alone.
 */
package com.dorririo.matuan.ui.media.image

import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.media.FullVideoActivity
import com.dorririo.matuan.ui.media.MediaActivity
import com.dorririo.matuan.ui.widget.grid.GridImageType
import com.dorririo.matuan.ui.widget.grid.GridImageView
import com.dorririo.matuan.ui.widget.grid.GridItemView
import com.dorririo.matuan.ui.widget.grid.GridType
import org.json.JSONObject
import unnamed.DateFormatter
import unnamed.GridAdapter
import unnamed.ImageLoader
import com.github.piasy.biv.BigImageViewer
import unnamed.StringUtils

/**
 * 说说九宫格图adapter
 */
open class PostImageAdapter(
        private var post: Post? = null
) : GridAdapter<Image>() {
    /**
     * Holds the `from` value given to `configure`, stored as "" when null, and forwarded as
     * `__intent_from` to both viewer activities.
     */
    var from = ""
        private set
    /**
     * Compared with "post" in `onImageClick`: only that value sends a tapped video to
     * `FullVideoActivity`.
     */
    var owner = "" // post为说说的九宫格
        private set
    /**
     * May start null and be replaced in `onImageClick` by an object built from the post, which
     * then persists for later clicks.
     */
    var report: JSONObject? = null
        private set
    /**
     * When null, `bindImage` uses `GridType.Post`.
     */
    private var gridType: GridType? = null

    /**
     * Delegates with a null grid type, so cells bound afterwards fall back to `GridType.Post`.
     */
    fun setUp(sender: String?, from: String?, owner: String, report: JSONObject?) {
        configure(sender, from, owner, report, null)
    }

    /**
     * Overwrites all four fields on each call, so a report created lazily by an earlier click is
     * discarded here.
     */
    open fun configure(sender: String?, from: String?, owner: String, report: JSONObject?, gridType: GridType?) {
        this.from = if (from == null) "" else from
        this.owner = owner
        this.report = report
        this.gridType = gridType
    }

    /**
     * Each helper reads only `imageList[0]` and returns without sizing when its origin is null.
     * Sizes are in dp scaled by the system density, e.g. 180 dp at density 3.0 gives 540 px. Video
     * is detected by non-null qualities, the same test `bindImage` and `onImageClick` use.
     */
    companion object GridSizer {
        /**
         * Landscape video gets `Int.MAX_VALUE`/-1, portrait or square video 231x308 dp, a long
         * image 174x231 dp, and anything else a 180 dp square.
         */
        fun sizeSingleImage(gridImage: GridImageView<Any>, imageList: ArrayList<Image>) {
            if (imageList[0].origin == null) {
                return
            }


            if (imageList[0].video?.qualities != null) {
                //视频
                if (imageList[0].video!!.width > imageList[0].video!!.height) {
                    // 视频宽一点
                    gridImage.setSize(Int.MAX_VALUE, -1)
                } else {
                    // 视频竖一点
                    gridImage.setSize(
                            (231 * Resources.getSystem().displayMetrics.density).toInt(),
                            (308 * Resources.getSystem().displayMetrics.density).toInt()
                    )
                }
            } else if (Media.isLongImage(imageList[0].origin)) {
                // 长图
                gridImage.setSize(
                        (174 * Resources.getSystem().displayMetrics.density).toInt(),
                        (231 * Resources.getSystem().displayMetrics.density).toInt()
                )
            } else {
                gridImage.setSize(
                        (180 * Resources.getSystem().displayMetrics.density).toInt(),
                        (180 * Resources.getSystem().displayMetrics.density).toInt()
                )
            }

        }

        /**
         * Chooses by the origin's aspect, and equal sides count as wide: 1200x800 gives 231x173
         * dp, while 800x1200 gives 173x231 dp.
         */
        fun sizeSingleImageByAspect(gridImage: GridImageView<Any>, imageList: ArrayList<Image>) {
            if (imageList[0].origin == null) {
                return
            }
            if (imageList[0].video?.qualities != null) {
                //视频
                if (imageList[0].video!!.width > imageList[0].video!!.height) {
                    // 视频宽一点
                    gridImage.setSize(Int.MAX_VALUE, -1)
                } else {
                    // 视频竖一点
                    gridImage.setSize(
                            (173 * Resources.getSystem().displayMetrics.density).toInt(),
                            (231 * Resources.getSystem().displayMetrics.density).toInt()
                    )
                }
            } else if (imageList[0].origin!!.width >= imageList[0].origin!!.height) {
                // 宽一点
                gridImage.setSize(
                        (231 * Resources.getSystem().displayMetrics.density).toInt(),
                        (173 * Resources.getSystem().displayMetrics.density).toInt()
                )
            } else {
                gridImage.setSize(
                        (173 * Resources.getSystem().displayMetrics.density).toInt(),
                        (231 * Resources.getSystem().displayMetrics.density).toInt()
                )
            }
        }

        /**
         * Matches `sizeSingleImageByAspect` except that a wide or square still image gets a 231 dp
         * square instead of 231x173.
         */
        fun sizeSingleImageTall(gridImage: GridImageView<Any>, imageList: ArrayList<Image>) {
            if (imageList[0].origin == null) {
                return
            }
            if (imageList[0].video?.qualities != null) {
                //视频
                if (imageList[0].video!!.width > imageList[0].video!!.height) {
                    // 视频宽一点
                    gridImage.setSize(Int.MAX_VALUE, -1)
                } else {
                    // 视频竖一点
                    gridImage.setSize(
                            (173 * Resources.getSystem().displayMetrics.density).toInt(),
                            (231 * Resources.getSystem().displayMetrics.density).toInt()
                    )
                }
            } else if (imageList[0].origin!!.width >= imageList[0].origin!!.height) {
                // 宽一点
                gridImage.setSize(
                        (231 * Resources.getSystem().displayMetrics.density).toInt(),
                        (231 * Resources.getSystem().displayMetrics.density).toInt()
                )
            } else {
                gridImage.setSize(
                        (173 * Resources.getSystem().displayMetrics.density).toInt(),
                        (231 * Resources.getSystem().displayMetrics.density).toInt()
                )
            }
        }


        /**
         * Leaves sizing to the view's regular mode instead of setting an explicit size.
         */
        fun applyRegularSizing(gridImage: GridImageView<Any>, imageList: ArrayList<Image>) {
            if (imageList[0].origin == null) {
                return
            }
            gridImage.setAllImageSizeByRegular(true)
        }

        /**
         * Gives a 180 dp square whatever the media kind or aspect, once an origin exists.
         */
        fun applySquareSize(gridImage: GridImageView<Any>, imageList: ArrayList<Image>) {
            if (imageList[0].origin == null) {
                return
            }
            gridImage.setSize(
                    (180 * Resources.getSystem().displayMetrics.density).toInt(),
                    (180 * Resources.getSystem().displayMetrics.density).toInt()
            )
        }
    }

    /**
     * Labels the last visible cell with the hidden count: 9 shown of 12 gives "+3".
     */
    override fun showOverflowCount(gridItemView: GridItemView, showImageLens: Int, totalImageLens: Int) {
        gridItemView.setContent(GridImageType.Text, "+${totalImageLens - showImageLens}")
        // Uses `postInvalidate` so the redraw is queued for the UI thread.
        gridItemView.postInvalidate()

    }

    override fun bindImage(imageView: GridItemView, rect: Rect, image: Image) {
        val isLongImage = Media.isLongImage(image.origin)
        val isGif = "gif".equals(image.format, true)

        val isVideo = image.video?.qualities != null
        // GIF wins over long image, which wins over video. The duration text below depends only on
        // `isVideo`, so a long-image video still shows its duration.
        val type = if (isGif) GridImageType.Gif
        else if (isLongImage) GridImageType.LongImage
        else if (isVideo) GridImageType.Video
        else GridImageType.Image
        // A missing, zero or negative duration leaves the text empty.
        val content = if (isVideo) {
            image.video?.duration?.let {
                if (it > 0) {
                    DateFormatter.formatDuration(it)
                } else {
                    ""
                }
            } ?: ""
        } else ""

        imageView.setContentWithGrid(type, content, gridType
                ?: GridType.Post)


        // 先显示预览图
        val uri = if (!image.small?.url.isNullOrEmpty()) {
            // Prefers the non-empty small URL, then the origin URL, and otherwise uses the
            // `Uri.EMPTY` string.
            image.small?.url!!
        } else if (!image.origin?.url.isNullOrEmpty()) {
            image.origin?.url!!
        } else {
            Uri.EMPTY.toString()
        }



        // Requests the image at the cell rect's pixel width and height, passing the long-image
        // flag through.
        ImageLoader.loadSizedUrl(
                imageView.imageView,
                rect.width()
                , rect.height(),
                uri, isLongImage
        )
    }

    override fun onImageClick(imageView: GridItemView, position: Int, list: List<Image>, imageViews: List<GridItemView>) {
        super.onImageClick(imageView, position, list, imageViews)
        val context = imageView.context
        // A shallow copy, so bounds written into its items also change the caller's `Image`
        // objects.
        val medias = ArrayList(list)
        val imgList = ArrayList<Uri>()
        val thisMedia = list[position]

        // Videos of any other owner fall through to `MediaActivity` with the rest of the list.
        if (thisMedia.video?.qualities != null && owner == "post") {
            //视频
            val vl = IntArray(2)
            val currentTarget = imageViews[position]
            // Screen coordinates of the tapped cell become its bounds, stored in the media that is
            // passed as `__intent_extra`.
            currentTarget.getLocationOnScreen(vl)

            val rect = Rect(
                    vl[0],
                    vl[1],
                    vl[0] + currentTarget.width,
                    vl[1] + currentTarget.height
            )
            thisMedia.bounds.set(rect)
            val intent = Intent(context, FullVideoActivity::class.java)
            intent.putExtra("__intent_data", post)
            intent.putExtra("__intent_extra", thisMedia)
            intent.putExtra("__intent_from", from)
            intent.putExtra("__intent_report", report.toString())
            // 兼容不同上下文调用同一个方法 到底是哪个实例换方法
            if (Mama.getActivityFromContext(context) == null) {
                // Starting an Activity from a non-Activity context requires
                // `FLAG_ACTIVITY_NEW_TASK`.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            when {
                // The overload with an options `Bundle` exists from API 16. Passing null means no
                // options.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> context.startActivity(intent, null)
                else -> context.startActivity(intent)
            }

            return
        }

        val rect = Rect()
        // With 12 media and 9 cells, items 0–8 get their own cell's rect and items 9–11 reuse item
        // 8's rect carried in `rect`.
        medias.forEachIndexed { index, image ->
            if (index < imageViews.size) {
                val currentTarget = imageViews[index]
                val vl = IntArray(2)
                currentTarget.getLocationOnScreen(vl)
                val rt = Rect(
                        vl[0],
                        vl[1],
                        vl[0] + currentTarget.width,
                        vl[1] + currentTarget.height
                )
                image.bounds.set(rt)
                rect.set(rt)
            } else {
                // If `imageViews` is empty, every item gets the empty `Rect()`.
                image.bounds.set(rect)
            }
            // Only media with an origin are prefetched, so prefetch URLs need not line up with
            // `medias` indices.
            if (image.origin != null) {
                imgList.add(Uri.parse(image.origin!!.url))
            }
        }
        // With no post this leaves an empty object; otherwise it holds the post's `pid` and `tid`.
        if (this.report == null) {
            this.report = JSONObject()
            post?.run {
                this@PostImageAdapter.report?.put("pid", this.id)
                this@PostImageAdapter.report?.put("tid", this.tid)

            }
        }
        val intent = Intent(context, MediaActivity::class.java)
        intent.putParcelableArrayListExtra("__intent_list", medias)
        intent.putExtra("__intent_data", post)
        // Position indexes the full copied list, not only the visible cells.
        intent.putExtra("__intent_index", position)
        intent.putExtra("__intent_extra", owner)
        intent.putExtra("__intent_from", from)
        intent.putExtra("__intent_report", report.toString())

        // 兼容不同上下文调用同一个方法 到底是哪个实例换方法
        if (Mama.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> context.startActivity(intent, null)
            else -> context.startActivity(intent)
        }

        // Prefetch starts after the activity launch request, using origin URLs only.
        BigImageViewer.prefetch(*imgList.toTypedArray())
    }
}
