/*
 * Shows one picked LocalMedia as a review gallery cell. The image loads with rounded corners and
 * then gets a grid badge for its kind, a duration label for videos and a position label. Both
 * click listeners are set again on each bind.
 */
package com.dorririo.matuan.ui.post.review

import android.view.View
import com.dorririo.matuan.api.entity.ImageSource
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.ui.media.image.PreviewImageAdapter
import com.dorririo.matuan.ui.widget.grid.GridImageType
import com.dorririo.matuan.ui.widget.grid.GridType
import com.dorririo.matuan.upload.LocalMedia
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.DateFormatter
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemReviewGalleryImageBinding

class ReviewGalleryCardHolder(view: View) : FlowHolder<LocalMedia>(view) {
    val binding = ItemReviewGalleryImageBinding.bind(view)

    override fun onBindData(data: LocalMedia) {
        val isLongImage = Media.isLongImage(ImageSource(data.path, data.width, data.height))
        // A null mimeType makes both flags false, since null == true is false.
        val isGif = data.mimeType?.contains("gif", true) == true
        val isVideo = data.mimeType?.contains("video", true) == true
        ImageLoader.loadUrlWithOptions(
            binding.image,
            data.path,
            dp2px(4.0F),
            isLongImage
        )
        // The order sets priority: a long GIF shows as Gif, and a long video shows as LongImage
        // rather than Video.
        val type = when {
            isGif -> GridImageType.Gif
            isLongImage -> GridImageType.LongImage
            isVideo -> GridImageType.Video
            else -> GridImageType.Image
        }

        // Integer division means 2500 gives 2, and anything under 1000 gives 0, which leaves the
        // label empty. A null formatter result also becomes empty.
        val duration = data.duration / 1000
        val durationValue = if (isVideo && duration > 0) {
            DateFormatter.formatDuration(duration) ?: ""
        } else {
            ""
        }

        binding.image.setContentWithGrid(type, durationValue, GridType.ReviewPublish)
        // The two taps differ: the item hands data to parentAdapter.removeItem, while the root opens a preview of
        // this one media.
        binding.item.setOnClickListener {
            parentAdapter.removeItem(data)
        }
        binding.root.setOnClickListener {
            val context = getContext()
            PreviewImageAdapter.openMedia(context, listOf(data))
        }
        // The label is adapterPosition plus one, so 0 displays as "1".
        binding.labelIndex.text = "${(adapterPosition + 1)}"
    }

    override fun onUpdateData(data: LocalMedia): Boolean {
        return false
    }
}
