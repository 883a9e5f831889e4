/*
 * Shows one locally picked media file as a tile in a publish grid. Binding works out flags from
 * the file's size and MIME type and loads its path into the image view. It then gives the grid
 * view a badge type and, for videos, a duration label. Tapping the tile opens a preview of that
 * single file.
 */
package com.dorririo.matuan.ui.post.holder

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
import com.dorririo.matuan.databinding.ItemGalleryImageBinding

class GalleryCardHolder(view: View) : FlowHolder<LocalMedia>(view) {
  val binding = ItemGalleryImageBinding.bind(view)

  override fun onBindData(data: LocalMedia) {
    val isLongImage = Media.isLongImage(ImageSource(data.path, data.width, data.height))
    val isGif = data.mimeType?.contains("gif", true) ?: false
    val isVideo = data.mimeType?.contains("video", true) ?: false
    ImageLoader.loadUrlWithOptions(binding.image, data.path, dp2px(10f), isLongImage)
    // The order of these checks sets which badge wins: a long GIF shows as Gif, and a long video
    // shows as LongImage.
    val type = if (isGif) {
      GridImageType.Gif
    } else if (isLongImage) {
      GridImageType.LongImage
    } else if (isVideo) {
      GridImageType.Video
    } else {
      GridImageType.Image
    }

    var durationText = ""
    if (isVideo) {
      // If the scaled duration is zero or less, or formatting returns null, the label stays empty.
      val duration = data.duration / 1000
      if (duration > 0) {
        durationText = DateFormatter.formatDuration(duration) ?: ""
      }
    }
    binding.image.setContentWithGrid(type, durationText, GridType.Publish)
    itemView.setOnClickListener {
      PreviewImageAdapter.openMedia(context, listOf(data))
    }
  }

  override fun onUpdateData(data: LocalMedia): Boolean {
    return false
  }
}
